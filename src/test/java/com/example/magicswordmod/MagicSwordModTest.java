/*
 * Runs the mod end to end through an ExampleServer: each test types commands into host.run, such
 * as toss, tick N, spawn or sneak, then reads the level's entity list, the player's abilities and
 * boss bars, and the lines recorded in received. The sword stands and the anchor stand are picked
 * out by boolean tags in their persistent data, which also holds SwordIndex, OwnerUUID and
 * MagicSwordTimer. Time is counted in ticks at twenty a second: the mode lasts 1200 ticks and the
 * cooldown 600 more. Within a test, later checks rest on the ticks already run, so their order
 * matters.
 */
package com.example.magicswordmod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import host.ExampleServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;

/** Drives the mod through the host, as the game would, one job a test, then the rules they rest on. */
class MagicSwordModTest {
    /**
     * JUnit builds a new instance for each test method, so every test starts from its own server
     * with no swords, bars or cooldown left over.
     */
    private final ExampleServer host = new ExampleServer();
    private final ServerPlayer steve = host.player;

    /**
     * Stream.toList gives a new list at call time, so later spawns or removals in the level do not
     * change a list already taken.
     */
    private <T extends Entity> List<T> all(Class<T> type) {
        return host.level.entities.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /**
     * A stand counts only when the tag holds boolean true; an absent tag reads false and leaves
     * the stand out.
     */
    private List<ArmorStand> stands(String tag) {
        return all(ArmorStand.class).stream().filter(stand -> stand.getPersistentData().m_128471_(tag)).toList();
    }

    /**
     * Takes the spawned mob to be the last entity in the level's list; a non-living last entity
     * fails the cast.
     */
    private LivingEntity spawn(String what) {
        host.run("spawn " + what);
        return (LivingEntity) host.level.entities.get(host.level.entities.size() - 1);
    }

    /**
     * Counts matching inventory entries, not the amount in each, so two returned swords give 2.
     */
    private long ironSwords() {
        return steve.inventory.stream().filter(stack -> stack.m_150930_(Items.f_42383_)).count();
    }

    /**
     * back counts from the newest line: 0 is the last line received, 1 the one before.
     */
    private String lastReceived(int back) {
        return steve.received.get(steve.received.size() - 1 - back);
    }

    @Test
    void loadingRegistersTheSummonSound() {
        assertTrue(MagicSwordMod.MAGIC_SUMMON_SOUND.isPresent());
        assertEquals(new ResourceLocation("magic_sword_mod", "magic_summon"), MagicSwordMod.MAGIC_SUMMON_SOUND.get().m_11660_());
    }

    @Test
    void tossingAnIronSwordAwakensTheMode() {
        // Tossing anything else must not start the mode; f_35936_ is the flag the stub player
        // prints as "may fly".
        host.run("toss redstone_block");
        assertTrue(stands("MagicSword").isEmpty());
        assertFalse(steve.m_150110_().f_35936_);

        host.run("toss");
        List<ArmorStand> swords = stands("MagicSword");
        // Matching the sorted indexes to 0..19 proves twenty swords, each index used once, with no
        // gap or duplicate.
        assertEquals(IntStream.range(0, 20).boxed().toList(),
                swords.stream().map(sword -> sword.getPersistentData().m_128451_("SwordIndex")).sorted().toList());
        assertTrue(swords.stream().allMatch(sword -> steve.m_20148_().equals(sword.getPersistentData().m_128342_("OwnerUUID"))));
        List<ArmorStand> anchors = stands("MagicRedstoneAnchor");
        assertEquals(1, anchors.size());
        assertTrue(anchors.get(0).items.get(EquipmentSlot.HEAD).m_150930_(Items.f_42153_));
        assertEquals(1, all(ItemEntity.class).size(), "only the redstone block stays on the ground");
        // Awakening calls one bolt, the 1 in the snowball test's 1 + 3.
        assertEquals(1, all(LightningBolt.class).size());
        assertEquals(1, steve.bossBars.size());
        assertTrue(steve.m_150110_().f_35936_);
        assertTrue(steve.received.contains("advancement completed: magic_sword_mod:awakening"));
    }

    @Test
    void swordsGuardThePlayerAndStrikeEnemiesInRange() {
        host.run("toss");
        host.run("tick");
        for (ArmorStand sword : stands("MagicSword")) {
            assertEquals(steve.m_146908_(), sword.m_146908_());
            // Each sword hovers about 1.2 above the player's y, within 0.13 either way.
            assertEquals(steve.m_20186_() + 1.2, sword.m_20186_(), 0.13);
            assertTrue(sword.m_20270_(steve) < 3.5);
        }

        // Zombie implements Enemy and Villager does not; the villager stands beside the near
        // zombie, and the far zombie is 30 blocks out.
        LivingEntity near = spawn("zombie 5 64 0");
        LivingEntity villager = spawn("villager 5 64 1");
        LivingEntity far = spawn("zombie 30 64 0");
        host.run("tick 100");
        // 50 damage in total over 100 ticks takes 20 down to -30, and the dead zombie is then gone
        // from the level.
        assertEquals(20 - 50, near.health);
        assertFalse(host.level.entities.contains(near));
        assertEquals(20, villager.health);
        assertEquals(20, far.health);
    }

    @Test
    void sneakingFiresTheBarrageAndHalvesTheSwordsTime() {
        host.run("toss");
        spawn("zombie 5 64 0");
        host.run("sneak");
        host.run("tick 2");
        List<Arrow> arrows = all(Arrow.class);
        assertFalse(arrows.isEmpty());
        assertTrue(arrows.stream().allMatch(arrow -> arrow.m_19749_() == steve));
        // Every timer under 600, half of the 1200-tick mode, just two ticks after sneaking is what
        // shows the halving.
        assertTrue(stands("MagicSword").stream().allMatch(sword -> sword.getPersistentData().m_128451_("MagicSwordTimer") < 600));
    }

    @Test
    void theModeEndsAfterSixtySecondsAndACooldownFollows() {
        host.run("toss");
        // 1199 ticks keep all twenty swords and the 1200th ends the mode, pinning the boundary
        // exactly.
        host.run("tick 1199");
        assertEquals(20, stands("MagicSword").size());
        host.run("tick");
        assertTrue(stands("MagicSword").isEmpty());
        assertTrue(stands("MagicRedstoneAnchor").isEmpty());
        assertEquals(1, ironSwords());
        assertFalse(steve.m_150110_().f_35936_);
        // The effect the stub names slow_falling must be on the player once the mode ends.
        assertNotNull(steve.m_21124_(MobEffects.f_19591_));
        assertTrue(steve.bossBars.iterator().next().name.getString().contains("クールダウン"));

        // 100 ticks into the 600-tick cooldown, 500 ticks remain, which at twenty a second is the
        // 25 seconds in the action bar.
        host.run("tick 100");
        host.run("toss");
        assertTrue(stands("MagicSword").isEmpty());
        assertEquals(2, ironSwords());
        assertEquals("action bar: ✖ クールダウン中... 25秒後に使用可能", lastReceived(0));
        // Posting the event by hand with a known stack checks that this very object is handed
        // back, not a copy.
        ItemStack named = new ItemStack(Items.f_42383_);
        ItemEntity tossed = new ItemEntity(host.level, 0, 65, 0, named);
        host.level.m_7967_(tossed);
        MinecraftForge.EVENT_BUS.post(new ItemTossEvent(tossed, steve));
        assertSame(named, steve.inventory.get(steve.inventory.size() - 1), "the tossed sword itself comes back");

        // 599 cooldown ticks in all are not enough; the 600th sends the ready title and removes
        // the boss bar.
        host.run("tick 499");
        assertFalse(lastReceived(0).contains("準備完了"));
        host.run("tick");
        assertTrue(steve.received.contains("ClientboundSetTitleTextPacket[text=✔ 準備完了！]"));
        assertTrue(steve.bossBars.isEmpty());
        host.run("toss");
        assertEquals(20, stands("MagicSword").size());
    }

    @Test
    void snowballsDrawTheSwordsAndCallLightning() {
        host.run("toss");
        host.run("snowball");
        host.run("tick");
        Snowball snowball = all(Snowball.class).get(0);
        assertTrue(stands("MagicSword").stream().allMatch(sword -> sword.m_20270_(snowball) < 1.4));

        host.run("impact");
        // The impact adds three bolts to the one from awakening and removes the snowball.
        assertEquals(1 + 3, all(LightningBolt.class).size());
        assertTrue(all(Snowball.class).isEmpty());
    }

    @Test
    void thePlayerCannotBeHurtWhileTheModeLasts() {
        host.run("toss");
        // Damage is cancelled only while the mode lasts; after 1200 ticks the same 5 takes 20 to
        // 15 even though the cooldown runs.
        host.run("hurt 5");
        assertEquals(20, steve.health);
        host.run("tick 1200");
        host.run("hurt 5");
        assertEquals(15, steve.health);
    }

    @Test
    void kakuninnReportsToPlayersOnly() throws Exception {
        host.run("/kakuninn");
        // The report is the line before the last, so something more reaches the player after it.
        assertEquals("message: ✔ すべての機能は正常に稼働しています！", lastReceived(1));

        int before = steve.received.size();
        // A null entity stands for the console; it must get no reply, so steve's received count
        // stays the same.
        host.dispatcher.execute("kakuninn", new CommandSourceStack(null));
        assertEquals(before, steve.received.size());
    }

    @Test
    void loggingOutOrChangingDimensionCleansUp() {
        for (String action : List.of("logout", "dimension")) {
            ExampleServer server = new ExampleServer();
            server.run("toss");
            server.run("tick");
            server.run(action);
            // Leaving mid-mode clears the bar, every armor stand, swords and anchor alike, and the
            // may-fly flag.
            assertTrue(server.player.bossBars.isEmpty(), action);
            assertTrue(server.level.entities.stream().noneMatch(ArmorStand.class::isInstance), action);
            assertFalse(server.player.m_150110_().f_35936_, action);

            ExampleServer cooling = new ExampleServer();
            cooling.run("toss");
            cooling.run("tick 1200");
            cooling.run(action);
            // The stub player keeps its UUID by name, so the rejoined Steve is matched to the
            // earlier cooldown; after a tick its bar is back and a toss is still refused.
            cooling.run("join Steve");
            cooling.run("tick");
            assertEquals(1, cooling.player.bossBars.size(), action);
            cooling.run("toss");
            assertTrue(cooling.player.received.get(cooling.player.received.size() - 1).contains("クールダウン中"), action);
        }
    }

    @Test
    void loginTellsAboutKakuninn() {
        assertTrue(steve.received.get(0).contains("/kakuninn"));
    }

    @Test
    void bossBarColourFollowsTheSecondsLeft() {
        host.run("toss");
        // The same bar object is read after each step, so its colour must change in place.
        BossEvent bar = steve.bossBars.iterator().next();
        // After 399 ticks 801 remain and it is purple; at 800 left, 40 seconds, it turns yellow;
        // at 300 left, 15 seconds, red.
        host.run("tick 399");
        assertEquals(BossEvent.BossBarColor.PURPLE, bar.color);
        host.run("tick");
        assertEquals(BossEvent.BossBarColor.YELLOW, bar.color);
        host.run("tick 499");
        assertEquals(BossEvent.BossBarColor.YELLOW, bar.color);
        host.run("tick");
        assertEquals(BossEvent.BossBarColor.RED, bar.color);
    }

    @Test
    void swordsSpreadOverSeveralEnemiesBySwordIndex() {
        host.run("toss");
        // Zombies on opposite sides: swords with an even SwordIndex must move toward the first at
        // x 10, odd ones away from it.
        spawn("zombie 10 64 0");
        spawn("zombie -10 64 0");
        List<ArmorStand> swords = stands("MagicSword");
        // Positions are taken before the tick in the list's own order, so each sword is compared
        // with itself.
        double[] before = swords.stream().mapToDouble(Entity::m_20185_).toArray();
        host.run("tick");
        for (int i = 0; i < swords.size(); i++) {
            boolean towardsFirst = swords.get(i).getPersistentData().m_128451_("SwordIndex") % 2 == 0;
            assertEquals(towardsFirst, swords.get(i).m_20185_() > before[i]);
        }
    }
}
