// Stand-in for the Minecraft server and Forge's loader: loads the mod and turns typed player actions into the game's events.
package host;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import com.example.magicswordmod.MagicSwordMod;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ExampleServer {
    public final MinecraftServer server = new MinecraftServer();
    public final ServerLevel level = new ServerLevel(0L);
    public final ServerLevel nether = new ServerLevel(1L);
    public final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Map<String, ServerPlayer> players = new TreeMap<>();
    public ServerPlayer player;
    private Snowball snowball;

    public ExampleServer() {
        new MagicSwordMod();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        run("join Steve");
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("org.apache.logging.log4j.level", "INFO");
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        ExampleServer host = new ExampleServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.isBlank()) host.run(line.trim());
        }
    }

    /** Runs one typed action for the current player. */
    public void run(String line) {
        String[] word = line.split("\\s+");
        ServerLevel level = player == null ? this.level : player.m_284548_();
        switch (word[0]) {
            // The item is added to the level before ItemTossEvent is posted, and a cancel is
            // ignored. Forge posts the event first and adds nothing if it is cancelled.
            case "toss" -> {
                ItemEntity item = new ItemEntity(level, player.m_20185_(), player.m_20186_() + 1.3, player.m_20189_(),
                        new ItemStack(word.length > 1 && word[1].equals("redstone_block") ? Items.f_42153_ : Items.f_42383_));
                level.m_7967_(item);
                MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, player));
            }
            case "tick" -> {
                for (int i = word.length > 1 ? Integer.parseInt(word[1]) : 1; i > 0; i--) {
                    for (ServerLevel ticked : new ServerLevel[] {this.level, nether}) {
                        ticked.gameTime++;
                        // Only the game time moves between START and END. The game ticks the
                        // level's entities and blocks between the two phases.
                        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, ticked));
                        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, ticked));
                    }
                }
            }
            case "sneak" -> player.shiftKeyDown = !player.shiftKeyDown;
            case "spawn" -> {
                LivingEntity mob = word[1].equals("zombie") ? new Zombie(level) : new Villager(level);
                mob.m_6027_(Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]));
                level.m_7967_(mob);
            }
            case "snowball" -> {
                snowball = new Snowball(level, player);
                Vec3 look = player.m_20154_();
                snowball.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, 1.5F, 1.0F);
                level.m_7967_(snowball);
            }
            case "impact" -> {
                // This event is posted only when the action is typed, with a plain hit at the
                // snowball's position. In the game, the projectile's collision fires it.
                MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(snowball, new HitResult(snowball.m_20182_())));
                snowball.m_146870_();
            }
            case "hurt" -> player.m_6469_(player.m_269291_().m_269425_(), word.length > 1 ? Float.parseFloat(word[1]) : 5.0F);
            case "join" -> {
                player = players.get(word[1]);
                if (player != null) return;
                player = new ServerPlayer(server, this.level, word[1]);
                if (word.length > 4) player.m_6027_(Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]));
                else player.m_6027_(0, 64, 0);
                players.put(word[1], player);
                this.level.m_7967_(player);
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
            }
            case "logout" -> {
                MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                player.m_146870_();
                players.remove(player.name);
            }
            case "dimension" -> {
                if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player))) return;
                // The player is re-added straight to the other level, with none of the game's
                // portal search.
                player.m_146870_();
                (level == nether ? this.level : nether).m_7967_(player);
            }
            case "status" -> status(level);
            default -> {
                if (!line.startsWith("/")) {
                    System.out.println("unknown action: " + line);
                    return;
                }
                try {
                    dispatcher.execute(line.substring(1), new CommandSourceStack(player));
                } catch (CommandSyntaxException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
    }

    private void status(ServerLevel level) {
        System.out.println("game time " + level.m_46467_());
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity entity : level.entities) counts.merge(entity.getClass().getSimpleName(), 1, Integer::sum);
        System.out.println("entities " + counts);
        for (Entity entity : level.entities) {
            if (entity instanceof LivingEntity mob && !(entity instanceof ArmorStand) && !(entity instanceof Player)) {
                System.out.println(mob + " at " + mob.m_20182_() + " health " + mob.health);
            }
        }
        long swords = player.inventory.stream().filter(stack -> stack.m_150930_(Items.f_42383_)).count();
        System.out.println(player + " health " + player.health + ", may fly " + player.m_150110_().f_35936_
                + ", flying " + player.m_150110_().f_35935_ + ", iron swords " + swords);
        player.effects.values().forEach(effect -> System.out.println("  effect " + effect.effect() + " amplifier " + effect.m_19564_()));
        for (ServerBossEvent bar : player.bossBars) {
            System.out.printf("  boss bar %s, progress %.2f, %s%n", bar.name.getString().replaceAll("§.", ""), bar.progress, bar.color);
        }
        player.m_8960_().progress.forEach((advancement, progress) ->
                System.out.println("  advancement " + advancement.id + (progress.m_8193_() ? " completed" : " in progress")));
    }
}
