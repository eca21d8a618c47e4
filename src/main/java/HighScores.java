/*
 * Keeps a five-row high-score table in the "record" record store and draws it and the name-entry
 * screen from glyph images. Each row holds five name glyph indices (0-25) and five score digits
 * stored as digit+26. isHighScore sets rank as a side effect, and insertScore reads that rank, so
 * isHighScore must run first. insertScore shifts lower rows down, writes the name that handleKey
 * built in nameLetters, then saves the table.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class HighScores {
	// store global high scores
	public int[][] scoreTable = new int[5][10];
	/**
	 * Numeric scores that isHighScore compares against, rebuilt from the digit columns on load.
	 */
	public int[] scores = new int[5];
	/**
	 * First row the current score beats, or 5 when it beats none.
	 */
	public int rank;
	
	// graphics
	public byte cursorX;     // x offset of the cursor from the name's left edge

	public int   cursorCol; // 0-4, the name letter being edited
	/**
	 * Glyph currently selected for the edited column, kept in 0-25 with wraparound.
	 */
	public int   letterIndex;
	// current score
	public int score;
	// name characters for grid
	public int[] nameLetters = new int[5];

	public Image[] images;

	public HighScores(Image[] imgs) {
		images = imgs;
	}
	
	public final void loadScores() {
		int i, j;
		byte[] b;
		RecordStore rs = null;
		DataInputStream dis = null;
		ByteArrayInputStream bis = null;
		try {
			rs = RecordStore.openRecordStore("record", false);
		} catch (Exception e) {System.out.println("null");}
		if (rs != null) {
			try {
				// Record ids start at 1, so record i fills row i-1.
				for (i = 1; i <= rs.getNumRecords(); i++) {
					b = rs.getRecord(i);
					bis = new ByteArrayInputStream(b);
					dis = new DataInputStream(bis);
					for (j = 0; j < 10; j++)
						scoreTable[i-1][j] = dis.readInt();
					// Rebuilds the number from the digit glyphs; e.g. columns 27,28,26,26,26 give
					// 1*10000+2*1000 = 12000.
					scores[i-1] = (scoreTable[i-1][5]-26)*10000 + 
						(scoreTable[i-1][6]-26)*1000 + 
						(scoreTable[i-1][7]-26)*100 + 
						(scoreTable[i-1][8]-26)*10 +
					(scoreTable[i-1][9]-26);
					dis.close(); bis.close();
				}
			} catch (Exception e) {System.err.println("Failen reading hi scores!");}
			try {
				rs.closeRecordStore();
			} catch (Exception e) {System.err.println("1sfd");}
		} else {
			System.out.println("nullabc");
			// With no store, the digit columns become 26 so they draw as zeros; the name columns
			// stay at glyph 0 and the scores stay 0.
			for (i = 0; i < 5; i++)
				for (j = 0; j < 5; j++) 
					scoreTable[i][j+5] = 26;
		}
	}
	
	public final void saveScores() {
		int i,j;
		byte[] b;
		ByteArrayOutputStream baos = null;
		DataOutputStream dos = null;
		RecordStore rs;
		try {
			// Recreating the store makes the new records take ids 1-5 in rank order, matching
			// loadScores' i-1 mapping.
			RecordStore.deleteRecordStore("record");
		} catch (Exception e) {System.err.println("4sfd");}
		rs = null;
		try {
			rs = RecordStore.openRecordStore("record", true);
		} catch (Exception e) {System.err.println("2sfd");}
		for (i = 0; i < 5; i++) {
			try {
				baos = new ByteArrayOutputStream();
				dos = new DataOutputStream(baos);
				for (j = 0; j < 10; j++)
					dos.writeInt(scoreTable[i][j]);
				b = baos.toByteArray();
				rs.addRecord(b, 0, b.length);
				dos.close(); baos.close();
			} catch (Exception e) {System.err.println("6sfd");}
		}
		try {
			rs.closeRecordStore();
		} catch (Exception e) {System.err.println("3sfd");}
	}
	
	public final boolean isHighScore() {
		for (rank = 0; rank<5; rank++) {
			// Strict comparison, so a score that only ties an entry ranks below it.
			if (score > scores[rank]) return true;
		}
		return false;
	} 
	
	public final void insertScore() {
		int i,j;
		int[] digits;
		if (rank < 5) { // they can be on scoreboard?
			// score digits as glyph indices
			digits = new int[5];
			// E.g. score 4072 gives glyphs 26,30,26,33,28.
			digits[0] = score / 10000 + 26;
			digits[1] = (score % 10000) / 1000 + 26;
			digits[2] = (score % 1000) / 100 + 26;
			digits[3] = (score % 100) / 10 + 26;
			digits[4] = score % 10 + 26;
			// bump others
			for (i = 4; i > rank; i--) {
				scores[i] = scores[i-1];
				for (j = 0; j < 10; j++)
					scoreTable[i][j] = scoreTable[i-1][j];
			}
			scores[rank] = score;
			score = 0;
			// 5 initials already loaded from cursor into array
			for (j = 0; j < 5; j++) {
				scoreTable[rank][j] = nameLetters[j];
				scoreTable[rank][j+5] = digits[j];
			}
		} 
		// Saves even when rank is 5 and nothing changed.
		saveScores();
	}
	
	public final void drawScores(Graphics g) {
		int i, j;
		// Images 27-31 are the digit glyphs 1-5, used as rank labels.
		g.drawImage(images[27], 50, 40, 0);
		g.drawImage(images[28], 50, 60, 0);
		g.drawImage(images[29], 50, 80, 0);
		g.drawImage(images[30], 50, 100, 0);
		g.drawImage(images[31], 50, 120, 0);
		for (i = 0; i < 5; i++) {
			for (j = 0; j < 5; j++) 
				g.drawImage(images[scoreTable[i][j]], 65+j*7, 40+i*20, 0);
			for (j = 5; j < 10; j++)
				g.drawImage(images[scoreTable[i][j]], 75+j*7, 40+i*20, 0);
		}
	}
	
	public final void drawNameEntry(Graphics g) {
		int i;
		for (i = 0; i < 5; i++) 
			g.drawImage(images[nameLetters[i]], 60+i*9, 120, 0);
		g.setColor(255,0,0);
		// cursorX moves in steps of 9, matching the letter spacing above; 36 is column 4.
		g.drawRect(60+cursorX,119,8,12);
		g.setColor(255,255,255);
		g.drawString("Score :", 30,20,0);
		g.drawString("    "+score, 50,40,0);
		g.drawString("Name :", 30,80,0);
	}
	
	public final void handleKey(int i) {
		switch (i) {
		// Raw negative key codes are handled alongside the keypad digits.
		case (Canvas.KEY_NUM4):
		case (-3):
			switch (cursorCol) {
			case 0:
				cursorCol = 4; cursorX=36;
				break;
			default :
				cursorCol--; cursorX-=9;
			break;
			}
			// The next up or down key moves from the letter this position shows.
			letterIndex = nameLetters[cursorCol];
			break;
		case (Canvas.KEY_NUM6):
		case (-4):
			switch (cursorCol) {
			case 4:
				cursorX = 0; cursorCol=0; 
				break;
			default:
				cursorCol ++; cursorX+=9;
			break;
			}
			letterIndex = nameLetters[cursorCol];
			break;
		case (-1):
		case (Canvas.KEY_NUM2):
			// Up and down wrap between 0 and 25, and the new glyph is written into the current
			// column.
			switch (letterIndex) {
			case 0:
				letterIndex = 25;
				break;
			default:
				letterIndex--;
			break;
			}
			nameLetters[cursorCol] = letterIndex;
			break;
		case (-2):
		case (Canvas.KEY_NUM8):
			switch (letterIndex) {
			case 25:
				letterIndex = 0;
				break;
			default:
				letterIndex++;
			break;
			}
			nameLetters[cursorCol] = letterIndex;
			break;
		default:break;
		}
	}
}
