/*
 * Calls GameCanvas's rule methods directly on one shared stage-1 game held in the pause menu, so
 * the game loop leaves them alone between calls. Before each test the sprite arrays, boss, hero
 * pose, lives and counters are reset. The helpers put one enemy or shot in slot 0 of an array, and
 * private members are reached by reflection through Emulator.
 */
import java.util.Random;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * GameCanvas's rules, called on a stage-1 game held in the pause menu so that its loop leaves them
 * alone: the stage script, the boss attack cycles, aimed shots, kills and pickups, hits, the boss's
 * damage, respawn and the bomb.
 */
public class GameRulesTest {

    private static GameCanvas game;

    @BeforeClass
    public static void pauseStage1() {
        game = Emulator.pausedStage1();
    }

    @Before
    public void clearTheField() {
        // Fresh arrays of the sizes the tests rely on; slot 29 is the last enemy-shot slot.
        game.enemies = new BossSprite[20];
        game.pickups = new BossSprite[3];
        game.pBullets = new ProjectileSprite[36];
        game.bBullets = new ProjectileSprite[30];
        game.bossEntity = new EnemySprite(GameCanvas.bossFrames, 176, 208);
        game.bossEntity.visible = false;
        game.resetPlayerPose();
        game.hero.lives = 2;
        game.hero.exploding = false;
        game.respawning = false;
        Emulator.set(game, "stage", 1);
        Emulator.set(game, "damage", 0);
        Emulator.set(game, "scoreOnes", 0);
        Emulator.set(game, "animStep", 0);
        Emulator.set(game, "bossAttackTick", 0);
        game.highScores.score = 0;
    }

    private static int count(BaseSprite[] sprites) {
        int n = 0;
        for (BaseSprite s : sprites) {
            n += s == null ? 0 : 1;
        }
        return n;
    }

    /**
     * Sets both setPose and poseIndex and puts the sprite in enemies[0], which tests using it as a
     * pickup must null afterwards.
     */
    private static BossSprite enemy(int pose, int x, int y) {
        BossSprite enemy = new BossSprite(GameCanvas.npcFrames, 176, 208);
        enemy.setPose(pose);
        enemy.poseIndex = pose;
        enemy.x = x;
        enemy.y = y;
        game.enemies[0] = enemy;
        return enemy;
    }

    private static ProjectileSprite shot(ProjectileSprite[] slots, int x, int y) {
        ProjectileSprite shot = new ProjectileSprite(GameCanvas.bulletImages, 176, 208);
        shot.x = x;
        shot.y = y;
        slots[0] = shot;
        return shot;
    }

    private static int damage() {
        return (Integer) Emulator.get(game, "damage");
    }

    @Test
    public void stageScriptSendsEnemiesThenTheBoss() {
        // At stage clock -38 the script sends an enemy in at the right edge, x 176, with a
        // pattern-4 shot; a second call adds no enemy.
        Emulator.set(game, "stageTimer", -38);
        Emulator.call(game, "runStageScript");
        BossSprite first = null;
        for (BossSprite e : game.enemies) {
            first = e != null ? e : first;
        }
        assertNotNull(first);
        assertEquals(176, first.x);
        assertEquals(58, first.y);
        assertEquals(1, first.moveType);
        assertEquals(4, game.bBullets[0].pattern);
        Emulator.call(game, "runStageScript");
        assertEquals(1, count(game.enemies));

        // At -854 the boss appears at (176, 100).
        Emulator.set(game, "stageTimer", -854);
        Emulator.call(game, "runStageScript");
        assertTrue(game.bossEntity.visible);
        assertEquals(176, game.bossEntity.x);
        assertEquals(100, game.bossEntity.y);
    }

    @Test
    public void bossAttackCycles() {
        // Engaged boss: tick 9 fires three shots and tick 59 sends an enemy and restarts the cycle
        // at 0, while a boss not engaged sends none at tick 49.
        game.bossEntity.engaged = true;
        Emulator.set(game, "bossAttackTick", 9);
        game.bossAction();
        assertEquals(3, count(game.bBullets));
        Emulator.set(game, "bossAttackTick", 59);
        game.bossAction();
        assertEquals(1, count(game.enemies));
        assertEquals(0, Emulator.get(game, "bossAttackTick"));
        game.bossEntity.engaged = false;
        Emulator.set(game, "bossAttackTick", 49);
        game.bossAction();
        assertEquals(1, count(game.enemies));

        // On stage 3 the cycle restarts after tick 44 unless the boss is enraged, when it runs on
        // to 74.
        Emulator.set(game, "stage", 3);
        Emulator.set(game, "bossAttackTick", 44);
        game.bossAction();
        assertEquals(0, Emulator.get(game, "bossAttackTick"));
        game.bossEnraged = true;
        Emulator.set(game, "bossAttackTick", 44);
        game.bossAction();
        assertEquals(45, Emulator.get(game, "bossAttackTick"));
        Emulator.set(game, "bossAttackTick", 74);
        game.bossAction();
        assertEquals(0, Emulator.get(game, "bossAttackTick"));
        game.bossEnraged = false;

        Emulator.set(game, "stage", 4);
        // A seeded Random makes stage 4's movement repeatable: over 129 ticks from x 108 the boss
        // reaches 58 and comes back to 108.
        Emulator.set(game, "random", new Random(4));
        game.bBullets = new ProjectileSprite[30];
        game.bossEntity.x = 108;
        int leftmost = 108;
        for (int tick = 1; tick <= 129; tick++) {
            game.bossAction();
            leftmost = Math.min(leftmost, game.bossEntity.x);
            // Emptying the shots after tick 99 leaves only the 20 fired in ticks 100 to 129.
            if (tick == 99) {
                game.bBullets = new ProjectileSprite[30];
            }
        }
        assertEquals(58, leftmost);
        assertEquals(108, game.bossEntity.x);
        assertEquals(20, count(game.bBullets));
    }

    @Test
    public void aimedShotsHeadForTheHero() {
        // From (150, 150) to the hero at (38, 102) the aimed shot gets speed (-5, -2); with the
        // hero at y 142 both speeds are 0.
        game.hero.x = 38;
        game.hero.y = 102;
        game.spawnEnemyBullet(150, 150, 4, 6);
        assertEquals(-5, game.bBullets[0].vx);
        assertEquals(-2, game.bBullets[0].vy);
        game.hero.y = 142;
        game.spawnEnemyBullet(150, 150, 4, 6);
        assertEquals(0, game.bBullets[1].vx);
        assertEquals(0, game.bBullets[1].vy);
    }

    @Test
    public void lastHitScoresAndPickupsGiveWhatNextItemSays() {
        BossSprite enemy = enemy(4, 100, 100);
        enemy.hitsLeft = 1;
        game.nextItem = 1;
        // A shot at (101, 99) overlaps the enemy at (100, 100) with one hit left: the kill scores
        // 500, adds 5 to scoreOnes, drops a pickup of type nextItem and moves nextItem on.
        shot(game.pBullets, 101, 99);
        game.checkCollisions();
        assertFalse(enemy.visible);
        assertEquals(500, game.highScores.score);
        assertEquals(5, Emulator.get(game, "scoreOnes"));
        assertNotNull(game.pickups[0]);
        assertEquals(1, game.pickups[0].state);
        assertEquals(2, game.nextItem);

        game.weaponLevel = 4;
        for (int i = 0; i < 2; i++) {
            game.pickups[0] = enemy(1, game.hero.x + 5, game.hero.y);
            // enemy() also fills enemies[0]; clearing it keeps the pickup from ramming the hero as
            // an enemy.
            game.enemies[0] = null;
            game.checkCollisions();
            assertNull(game.pickups[0]);
        }
        // Two pickups take weapon level 4 to 5 and show the wing.
        assertEquals(5, game.weaponLevel);
        assertTrue(game.hero.wingShown);

        game.nextItem = 1;
        game.bombs = 8;
        for (int i = 0; i < 2; i++) {
            game.pickups[0] = enemy(1, game.hero.x + 5, game.hero.y);
            game.enemies[0] = null;
            game.checkCollisions();
        }
        // Starting from nextItem 1 with 8 bombs, two pickups leave 9 bombs.
        assertEquals(9, game.bombs);

        game.nextItem = 3;
        Emulator.set(game, "damage", 3);
        game.pickups[0] = enemy(1, game.hero.x + 5, game.hero.y);
        game.enemies[0] = null;
        game.checkCollisions();
        assertEquals(0, damage());
    }

    @Test
    public void hitsCountOnlyWhileTheHeroIsNotBlinking() {
        // A shot at the hero's offset (+5, -5) counts one hit, starts blinking and hides the shot;
        // while blinking, a second shot adds nothing.
        ProjectileSprite hit = shot(game.bBullets, game.hero.x + 5, game.hero.y - 5);
        game.checkCollisions();
        assertEquals(1, damage());
        assertTrue(game.hero.blinking);
        assertFalse(hit.visible);
        shot(game.bBullets, game.hero.x + 5, game.hero.y - 5);
        game.checkCollisions();
        assertEquals(1, damage());

        game.hero.blinking = false;
        // A hidden shot at the same spot is ignored.
        shot(game.bBullets, game.hero.x + 5, game.hero.y - 5).visible = false;
        game.checkCollisions();
        assertEquals(1, damage());

        // Ramming an enemy counts a hit and hides the enemy.
        BossSprite rammed = enemy(1, game.hero.x + 5, game.hero.y);
        game.checkCollisions();
        assertEquals(2, damage());
        assertFalse(rammed.visible);

        game.hero.blinking = false;
        // shot() fills slot 0, so the shot is moved to slot 29 to show the last slot is checked.
        game.bBullets[29] = shot(game.bBullets, game.hero.x + 5, game.hero.y - 5);
        game.bBullets[0] = null;
        game.checkCollisions();
        assertEquals(3, damage());
    }

    @Test
    public void bossIsHurtOnlyWhileAttackingThenExplodesAndClearsItsShots() {
        EnemySprite boss = game.bossEntity;
        boss.visible = true;
        boss.x = 120;
        boss.y = 100;
        boss.hp = 2;
        // While the boss is not engaged the overlapping shot leaves it unhurt; the same shot,
        // still in slot 0, hits once it is engaged.
        shot(game.pBullets, 121, 99);
        game.checkCollisions();
        assertEquals(2, boss.hp);
        boss.engaged = true;
        game.checkCollisions();
        assertEquals(1, boss.hp);
        assertTrue(boss.animating);
        shot(game.pBullets, 121, 99);
        shot(game.bBullets, 60, 60);
        game.checkCollisions();
        // The hit that brings health to 0 disengages the boss and starts its explosion, after
        // which removeOffscreenSprites clears even the on-screen enemy shot at (60, 60).
        assertEquals(0, boss.hp);
        assertFalse(boss.engaged);
        assertTrue((Boolean) Emulator.get(game, "bossExploding"));
        game.removeOffscreenSprites();
        assertEquals(0, count(game.bBullets));
    }

    @Test
    public void fifthHitCostsALifeAndTheHeroReturns() {
        // Damage 5 with lives left: four ticks reset damage and start the explosion and respawn,
        // three more keep the hero hidden, and the eighth puts it back at (0, 104).
        Emulator.set(game, "damage", 5);
        for (int tick = 1; tick <= 4; tick++) {
            game.updateRespawn();
            assertFalse(game.hero.visible);
        }
        assertEquals(0, damage());
        assertTrue(game.respawning);
        assertTrue(game.hero.exploding);
        for (int tick = 1; tick <= 3; tick++) {
            game.updateRespawn();
        }
        assertFalse(game.hero.visible);
        game.updateRespawn();
        assertTrue(game.hero.visible);
        assertEquals(0, game.hero.x);
        assertEquals(104, game.hero.y);

        // With no lives left, damage stays at 5 and the hero does not return within ten ticks.
        game.hero.lives = 0;
        Emulator.set(game, "damage", 5);
        for (int tick = 0; tick < 10; tick++) {
            game.updateRespawn();
        }
        assertEquals(5, damage());
        assertFalse(game.hero.visible);
    }

    @Test
    public void bombLastsTwelveTicksKillsEnemiesAndHurtsOnlyAVisibleBoss() {
        // The blast hides the enemy for 200 points but leaves a hidden boss's 400 health; a
        // visible boss loses 10.
        BossSprite enemy = enemy(3, 100, 100);
        game.bossEntity.hp = 400;
        Emulator.call(game, "detonateBomb");
        assertFalse(enemy.visible);
        assertEquals(200, game.highScores.score);
        assertEquals(400, game.bossEntity.hp);
        game.bossEntity.visible = true;
        Emulator.call(game, "detonateBomb");
        assertEquals(390, game.bossEntity.hp);

        // updateBomb ends the blast on its twelfth call.
        Emulator.set(game, "bombActive", true);
        for (int tick = 1; tick <= 12; tick++) {
            assertTrue((Boolean) Emulator.get(game, "bombActive"));
            Emulator.call(game, "updateBomb");
        }
        assertFalse((Boolean) Emulator.get(game, "bombActive"));
    }

    @Test
    public void oneTickCarriesEveryTenTheBombScored() {
        // Four pose-6 enemies start with scoreOnes at 9; the expected 2 tens and 1 one mean the
        // blast added 12 and a single tick of play carried both tens.
        for (int j = 3; j >= 0; j--) {
            game.enemies[j] = enemy(6, 150, 40 + 40 * j);
        }
        Emulator.set(game, "scoreOnes", 9);
        Emulator.set(game, "scoreTens", 0);
        Emulator.call(game, "detonateBomb");
        // Play state 3 lets the loop run until scoreOnes drops below 10, then pause state 8 stops
        // it again.
        Emulator.set(game, "screenState", 3);
        Emulator.waitFor("a tick of play", () -> (Integer) Emulator.get(game, "scoreOnes") < 10);
        Emulator.set(game, "screenState", 8);
        assertEquals(1, Emulator.get(game, "scoreOnes"));
        assertEquals(2, Emulator.get(game, "scoreTens"));
    }
}
