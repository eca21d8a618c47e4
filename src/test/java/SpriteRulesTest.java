/*
 * Exercises the sprite classes directly on a 176 by 208 screen: each test sets a sprite's fields
 * by hand, calls its update methods a counted number of times, and checks positions, flags and
 * frames. The emulator is started once so that ImageLoader can read the frames.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The sprites' rules: movement bounds, frame sequences, patrols and flashes, and collision edges. */
public class SpriteRulesTest {

    /**
     * Each array's length matches the count passed to loadImages, and the two boss arrays load
     * different runs of the same npc file.
     */
    private static Image[] heroFrames = new Image[14];
    private static Image[] bulletFrames = new Image[13];
    private static Image[] npcFrames = new Image[34];
    private static Image[] stage1Boss = new Image[6];
    private static Image[] stage3Boss = new Image[6];

    @BeforeClass
    public static void loadFrames() {
        Emulator.start();
        ImageLoader loader = new ImageLoader();
        loader.loadImages(heroFrames, "/res/plane.c", 7, 14);
        loader.loadImages(bulletFrames, "/res/bullet.c", 0, 13);
        loader.loadImages(npcFrames, "/res/npc.c", 24, 34);
        loader.loadImages(stage1Boss, "/res/npc.c", 0, 6);
        loader.loadImages(stage3Boss, "/res/npc.c", 8, 6);
    }

    /**
     * Starts the hero at (30, 100) with the given pose and applies that many updateState steps.
     */
    private static PlayerSprite hero(int pose, int times) {
        PlayerSprite hero = new PlayerSprite(heroFrames, 176, 208);
        hero.x = 30;
        hero.y = 100;
        hero.poseIndex = pose;
        for (int i = 0; i < times; i++) {
            hero.updateState();
        }
        return hero;
    }

    @Test
    public void heroStopsAtTheScreenEdges() {
        // Pose 40 moves right until x stops at 144, pose 30 left to 12, pose 60 up until the top
        // edge sits at 14, and pose 70 down to y 184; pose 20 leaves x at 30.
        assertEquals(144, hero(40, 100).x);
        assertEquals(12, hero(30, 100).x);
        PlayerSprite up = hero(60, 100);
        assertEquals(14, up.y - up.getH());
        assertEquals(184, hero(70, 100).y);
        assertEquals(30, hero(20, 100).x);
    }

    @Test
    public void heroFrameSequencesLivesAndBlink() {
        PlayerSprite hero = hero(20, 0);
        hero.updateFrames();
        assertEquals(4, hero.idleFrame);
        hero.updateFrames();
        assertEquals(3, hero.idleFrame);

        hero.wingShown = true;
        for (int i = 0; i < 3; i++) {
            assertTrue(hero.wingShown);
            hero.updateFrames();
        }
        assertFalse(hero.wingShown);

        // Five frame updates finish an explosion and take a life, so lives go 1, 0, -1, and only
        // the third hit sets dead.
        for (int hit = 1; hit <= 3; hit++) {
            assertFalse(hero.dead);
            hero.exploding = true;
            for (int i = 0; i < 5; i++) {
                hero.updateFrames();
            }
            assertFalse(hero.exploding);
            assertEquals(2 - hit, hero.lives);
        }
        assertTrue(hero.dead);

        hero.blinking = true;
        hero.exploding = true;
        // No blink step is counted while exploding; afterwards odd steps show the hero, and the
        // eleventh ends the blink.
        hero.updateBlink();
        assertEquals(0, hero.blinkCount);
        hero.exploding = false;
        for (int i = 1; i <= 11; i++) {
            hero.updateBlink();
            assertEquals(i % 2 == 1, hero.visible);
        }
        assertFalse(hero.blinking);
    }

    @Test
    public void shotsMoveByPatternAndHideOffTheSides() {
        ProjectileSprite shot = new ProjectileSprite(bulletFrames, 176, 208);
        shot.x = 100;
        shot.y = 100;
        shot.pattern = 4;
        shot.vx = -3;
        shot.vy = 2;
        // Pattern 4 adds vx and vy: 100 - 3 = 97 and 100 + 2 = 102; pattern 24 then adds travelX
        // and travelY: 97 + 4 = 101 and 102 - 5 = 97.
        shot.updateMovement();
        assertEquals(97, shot.x);
        assertEquals(102, shot.y);
        shot.pattern = 24;
        shot.travelX = 4;
        shot.travelY = -5;
        shot.updateMovement();
        assertEquals(101, shot.x);
        assertEquals(97, shot.y);
        shot.pattern = 6;
        shot.updateMovement();
        assertEquals(121, shot.x);
        assertEquals(95, shot.y);
        assertTrue(shot.visible);
        shot.x = 165;
        shot.pattern = 5;
        shot.updateMovement();
        assertFalse(shot.visible);

        // Mode 2 alternates frames 2 and 3; mode 4 shows frame 11.
        shot.animMode = 2;
        shot.updateAnimation();
        assertSame(bulletFrames[2], shot.image);
        shot.updateAnimation();
        assertSame(bulletFrames[3], shot.image);
        shot.updateAnimation();
        assertSame(bulletFrames[2], shot.image);
        shot.animMode = 4;
        shot.updateAnimation();
        assertSame(bulletFrames[11], shot.image);
    }

    @Test
    public void stageBossPatrolsBetweenItsBoundsAndFlashesFiveTicks() {
        EnemySprite boss = new EnemySprite(stage1Boss, 176, 208);
        boss.x = 176;
        boss.y = 100;
        int top = 1000;
        int bottom = 0;
        // The boss enters from x 176 and stops at 98; only ticks after it engages count toward the
        // range, which its top edge and bottom set at 40 and 120.
        for (int i = 0; i < 200; i++) {
            boss.patrol(1);
            if (boss.engaged) {
                top = Math.min(top, boss.y - boss.getH());
                bottom = Math.max(bottom, boss.y);
            }
        }
        assertEquals(98, boss.x);
        assertEquals(40, top);
        assertEquals(120, bottom);

        boss.animating = true;
        boss.setAnimation(1);
        // The second call sets angry; by the fifth the flash ends and frame 0 returns.
        boss.setAnimation(1);
        assertTrue(boss.angry);
        for (int i = 0; i < 3; i++) {
            boss.setAnimation(1);
        }
        assertFalse(boss.animating);
        assertFalse(boss.angry);
        assertSame(stage1Boss[0], boss.image);

        // Each dance step moves the bob one pixel left and down, and the tenth puts both back at
        // 0.
        for (int i = 1; i <= 10; i++) {
            boss.bossDanceFrame();
            assertEquals(-(i % 10), boss.bobX);
            assertEquals(i % 10, boss.bobY);
        }
    }

    @Test
    public void stage3BossFallsInItsSecondPhaseAndFightsOnOnceLanded() {
        EnemySprite boss = new EnemySprite(stage3Boss, 176, 208);
        boss.x = 120;
        boss.y = 100;
        boss.visible = true;
        boss.hp = 300;
        // With 300 hp, setAnimation(3) moves the boss to x 144, and patrol neither engages nor
        // moves it until the fall ends.
        boss.setAnimation(3);
        assertEquals(144, boss.x);
        boss.patrol(3);
        assertFalse(boss.engaged);
        assertEquals(100, boss.y);
        Graphics g = Image.createImage(176, 208).getGraphics();
        // The fiftieth paintFalling call lands the boss; patrol then engages it and moves y from
        // 100 to 98.
        for (int i = 0; i < 49; i++) {
            boss.paintFalling(g);
        }
        assertFalse(boss.landed);
        boss.paintFalling(g);
        assertTrue(boss.landed);
        boss.patrol(3);
        assertTrue(boss.engaged);
        assertEquals(98, boss.y);
    }

    @Test
    public void enemiesTakeHitsByPoseFlyTheirCourseAndFlash() {
        // Hits by pose, indexed from 1; entry 0 is unused.
        int[] hits = {0, 1, 1, 3, 10, 10, 5, 8, 1, 3};
        BossSprite enemy = new BossSprite(npcFrames, 176, 208);
        for (int pose = 1; pose <= 9; pose++) {
            enemy.setPose(pose);
            assertEquals(hits[pose], enemy.hitsLeft);
        }

        enemy.x = 140;
        enemy.y = 20;
        enemy.moveType = 10;
        int rest = 0;
        // Move type 10 drops the enemy from y 20 to 65, counts 30 updates ending at (140, 65),
        // then slides it left 4 pixels per update.
        while (enemy.x == 140) {
            enemy.updateMovement();
            if (enemy.y == 65 && enemy.x == 140) {
                rest++;
            }
        }
        assertEquals(30, rest);
        assertEquals(136, enemy.x);
        enemy.updateMovement();
        assertEquals(132, enemy.x);
        assertEquals(65, enemy.y);

        enemy.setPose(4);
        enemy.poseIndex = 4;
        enemy.animating = true;
        // Pose 4's flash alternates frames 5 and 26 for five updates; the sixth ends it.
        for (int i = 1; i <= 5; i++) {
            enemy.updateAnimation();
            assertSame(npcFrames[i % 2 == 1 ? 5 : 26], enemy.image);
        }
        enemy.updateAnimation();
        assertFalse(enemy.animating);

        // Two updates reach explosion frame 9, and the third ends the explosion.
        enemy.exploding = true;
        enemy.updateAnimation();
        enemy.updateAnimation();
        assertEquals(9, enemy.explosionFrame);
        enemy.updateAnimation();
        assertFalse(enemy.exploding);

        enemy.x = 100;
        // Each stepPickup(1) moves the sprite 5 pixels left, from 100 to 80 after four steps, and
        // shows frame 11.
        for (int i = 0; i < 4; i++) {
            enemy.stepPickup(1);
        }
        assertEquals(80, enemy.x);
        assertSame(npcFrames[11], enemy.image);
    }

    @Test
    public void boxesThatOnlyTouchDoNotCollide() {
        ProjectileSprite shot = new ProjectileSprite(bulletFrames, 176, 208);
        shot.x = 10;
        shot.y = 50;
        // Each pair sits one pixel either side of edge contact: boxes at x 18 or 5, or at y 46 or
        // 55, only touch, and one pixel closer they overlap.
        assertFalse(shot.collisionWithSprite(18, 50, 5, 5));
        assertTrue(shot.collisionWithSprite(17, 50, 5, 5));
        assertFalse(shot.collisionWithSprite(5, 50, 5, 5));
        assertTrue(shot.collisionWithSprite(6, 50, 5, 5));
        assertFalse(shot.collisionWithSprite(10, 46, 5, 5));
        assertTrue(shot.collisionWithSprite(10, 47, 5, 5));
        assertFalse(shot.collisionWithSprite(10, 55, 5, 5));
        assertTrue(shot.collisionWithSprite(10, 54, 5, 5));
    }
}
