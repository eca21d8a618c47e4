/*
 * Plays all four stages in one run. For each stage it jumps the stage clock to just before the
 * boss and waits until the boss attacks and shoots. It then sets the boss's health to 1 so the
 * hero's automatic shots finish it, and follows the explosion, drift and wipe. After stage 4 it
 * waits for the ending music and last slide, then for the menu's name entry.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Each stage's boss enters on the stage clock, attacks while up, takes hits, explodes at 0
 * health and drifts off; the wipe leads to the next stage, and after stage 4 come the ending
 * slides, then the menu's name entry.
 */
public class BossAndStagesTest {

    /**
     * Stage clock values at which each stage's boss enters, indexed by stage number; slot 0 is
     * unused.
     */
    private static final int[] BOSS_TIME = {0, -855, -1135, -850, -1005};

    private static boolean bossShooting(GameCanvas game) {
        for (ProjectileSprite shot : game.bBullets) {
            if (shot != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fourBossesThenTheEnding() {
        GameCanvas game = Emulator.toStage1();
        // A score above zero makes the menu open on name entry, menuState 2, as GameOverTest also
        // checks.
        game.highScores.score = 700;
        for (int stage = 1; stage <= 4; stage++) {
            final int s = stage;
            Emulator.waitFor("stage " + s, () -> Emulator.state(game) == 3 && (Integer) Emulator.get(game, "stage") == s
                && Emulator.music(game) == 130 + s);
            Emulator.set(game, "stageTimer", BOSS_TIME[s] + 5);
            Emulator.waitFor("stage " + s + "'s boss attacking", () -> game.bossEntity.visible && game.bossEntity.engaged
                && (Integer) Emulator.get(game, "bossAttackTick") > 0);
            // Emptied so that bossShooting only sees shots fired after the boss began attacking.
            game.bBullets = new ProjectileSprite[30];
            Emulator.waitFor("stage " + s + "'s boss shooting", () -> bossShooting(game));
            game.hero.y = game.bossEntity.y - 10;
            game.bossEntity.hp = 1;
            Emulator.waitFor("stage " + s + "'s boss's last hit", () -> game.bossEntity.hp <= 0);
            EnemySprite boss = game.bossEntity;
            int y = boss.y;
            Emulator.waitFor("stage " + s + "'s boss drifting off", () -> (Boolean) Emulator.get(game, "bossExploding") && boss.y > y);
            Emulator.waitFor("stage " + s + "'s wipe", () -> Emulator.state(game) == 7);
        }
        Emulator.waitFor("the ending slides", () -> Emulator.state(game) == 5 && Emulator.music(game) == 136);
        Emulator.waitFor("the ending's last slide", () -> Emulator.pixel(30, 100) == 0xbbbbe3);
        Emulator.waitFor("the name entry", () -> Emulator.state(game) == 6 && Emulator.music(game) == 130);
        assertEquals(2, Emulator.get(game, "menuState"));
    }
}
