import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The keys fly the hero, its shots fire by themselves by weapon level, enemies come by the
 * stage script and fire, kills score, and hits raise damage until five cost a life.
 */
public class FightTest {

    /** Whether a shot of this pattern flies on line y (any y for side shots, which climb or dive). */
    private static boolean shotAt(GameCanvas game, int pattern, int y) {
        for (ProjectileSprite shot : game.pBullets) {
            if (shot != null && shot.pattern == pattern && (shot.y == y || pattern > 5)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void flyShootScoreAndLoseALife() {
        GameCanvas game = Emulator.toStage1();
        PlayerSprite hero = game.hero;
        Emulator.hold(Emulator.RIGHT);
        Emulator.waitFor("the hero flying forward", () -> hero.x > 40);
        Emulator.release(Emulator.RIGHT);
        assertEquals(20, hero.poseIndex);
        Emulator.hold(50);
        Emulator.waitFor("the hero climbing", () -> hero.y <= 70);
        Emulator.release(50);

        Emulator.waitFor("a shot", () -> shotAt(game, 5, hero.y - 5));
        game.weaponLevel = 1;
        Emulator.waitFor("two shots", () -> shotAt(game, 5, hero.y - 15) && shotAt(game, 5, hero.y + 5));
        game.weaponLevel = 3;
        Emulator.waitFor("side shots", () -> shotAt(game, 6, 0) && shotAt(game, 7, 0));

        Emulator.waitFor("enemies firing", () -> {
            for (ProjectileSprite shot : game.bBullets) {
                if (shot != null && shot.pattern == 4) {
                    return true;
                }
            }
            return false;
        });
        Emulator.waitFor("a kill", () -> game.highScores.score >= 100);
        Emulator.waitFor("a hit on the dashboard", () -> (Integer) Emulator.get(game, "damage") > 0
            && Emulator.pixel(5, 190) == 0x47bf47);

        Emulator.set(game, "damage", 4);
        Emulator.waitFor("the fifth hit", () -> hero.lives == 1);
        Emulator.waitFor("the hero back", () -> hero.visible && hero.x == 0 && hero.y == 104);
        assertEquals(0, Emulator.get(game, "damage"));
    }
}
