/*
 * Turns the next chat message from a player into the argument of a pending menu action. awaitInput
 * records the action type and step under the player's UUID and starts a 20-second timeout. onChat
 * cancels the message and hands it to handleInput on the main thread, which carries out the action
 * through the skin, favourites or cache managers and then clears the player's state. Changing
 * another player's skin takes two messages, the skin name first and then the target name.
 * Quitting, timing out or starting a new prompt all clear the same four maps through remove.
 */
package com.tortalia.skinmorph.manager;

import com.tortalia.skinmorph.SkinMorph;
import com.tortalia.skinmorph.type.SkinMorphInputType;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

public class InputManager implements Listener {

    private final SkinMorph plugin;
    /**
     * A UUID present here marks a pending prompt; onChat ignores any player not in this map.
     */
    private final Map<UUID, SkinMorphInputType> awaitingInput = new ConcurrentHashMap<>();
    /**
     * Skin name kept between the two steps of CHANGE_SKIN_OTHER.
     */
    private final Map<UUID, String> firstInput = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> step = new ConcurrentHashMap<>();
    /**
     * Each task object also serves as an identity token for the current prompt, compared in
     * onChat.
     */
    private final Map<UUID, BukkitTask> timeoutTasks = new ConcurrentHashMap<>();
    public InputManager(SkinMorph plugin) {
        this.plugin = plugin;
    }

    public void awaitInput(@NotNull Player player, @NotNull SkinMorphInputType inputType) {
        // Clears any earlier prompt and cancels its timeout, so a player has at most one pending
        // prompt.
        remove(player);
        player.closeInventory();
        awaitingInput.put(player.getUniqueId(), inputType);
        step.put(player.getUniqueId(), 1);
        sendInstruction(player, inputType, 1);
        BukkitTask task = new BukkitRunnable() {
            @Override
            public void run() {
                // Acts only if a prompt is still pending; starting a new prompt cancels this task
                // through remove, so it cannot clear the newer one.
                if(awaitingInput.containsKey(player.getUniqueId())) {
                    remove(player);
                    if(player.isOnline()) player.sendMessage(langManager().translate("messages.chat-input-expired"));
                }
            }
        }.runTaskLater(this.plugin, 20 * 20L); // 20 seconds

        timeoutTasks.put(player.getUniqueId(), task);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if(!awaitingInput.containsKey(player.getUniqueId())) return;

        // Cancelled so the answer is not broadcast to other players.
        event.setCancelled(true);
        String input = event.getMessage().trim();
        SkinMorphInputType inputType = awaitingInput.get(player.getUniqueId());
        int currentStep = step.getOrDefault(player.getUniqueId(), 1);
        BukkitTask timeoutTask = timeoutTasks.get(player.getUniqueId());

        // Chat events arrive off the main thread, while skin, inventory and player lookups must
        // run on it. Type, step and timeout are captured before the hop, and the answer is
        // dropped if the prompt expired or was replaced meanwhile.
        Bukkit.getScheduler().runTask(plugin, () -> {
            // After remove the map holds null or a newer task, so the reference comparison fails
            // and the input is discarded.
            if(timeoutTasks.get(player.getUniqueId()) == timeoutTask) handleInput(player, inputType, currentStep, input);
        });
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // Drops the pending prompt and cancels its timeout so no state outlives the player's
        // session.
        remove(player);
    }

    private void handleInput(@NotNull Player player, @NotNull SkinMorphInputType inputType, int currentStep, String input) {
        switch(inputType) {
            case CHANGE_SKIN_SELF -> {
                plugin.skinManager.setSkinFromName(player, input, true);
                remove(player);
            }
            case CHANGE_SKIN_OTHER -> {
                // Step 1 stores the skin name and asks for a target; the 20-second timeout from
                // awaitInput is not restarted, so both answers share it.
                if(currentStep == 1) {
                    firstInput.put(player.getUniqueId(), input);
                    step.put(player.getUniqueId(), 2);
                    sendInstruction(player, inputType, 2);
                } else {
                    String skinName = firstInput.get(player.getUniqueId());
                    String targetName = input.trim();
                    Player target = Bukkit.getPlayerExact(targetName);
                    // The target must be an online player whose name matches exactly, as
                    // getPlayerExact looks up by full name.
                    if(target == null || !target.isOnline()) {
                        player.sendMessage(langManager().translate("messages.player-not-found", Map.of("ph1", targetName)));
                        remove(player);
                        return;
                    }
                    skinManager().setSkinFromName(player, target, skinName, true);
                    remove(player);
                }
            }
            case ADD_FAVORITE -> {
                favoritesManager().addFavorite(player, input, true);
                remove(player);
            }
            case REMOVE_FAVORITE -> {
                favoritesManager().removeFavorite(player, input, true);
                remove(player);
            }
            case RESET_SKIN_OTHER -> {
                String targetName = input.trim();
                Player target = Bukkit.getPlayerExact(targetName);
                if(target == null) {
                    player.sendMessage(langManager().translate("messages.player-not-found", Map.of("ph1", targetName)));
                    remove(player);
                    return;
                }
                skinManager().resetSkin(player, target, true);
                remove(player);
            }
            case RANDOM_SKIN_OTHER -> {
                String targetName = input.trim();
                Player target = Bukkit.getPlayerExact(targetName);
                if(target == null) {
                    player.sendMessage(langManager().translate("messages.player-not-found", Map.of("ph1", targetName)));
                    remove(player);
                    return;
                }
                skinManager().applyRandomSkin(player, target, true);
                remove(player);
            }
            case REMOVE_SKIN_FROM_CACHE -> {
                String skinName = input.trim();
                // The cache keys names in lowercase, so both messages show the lowercased form
                // too.
                boolean wasCached = plugin.cacheManager.removeSkin(skinName);
                if(wasCached) {
                    player.sendMessage(langManager().translate("messages.skin-removed-from-cache", Map.of("ph1", skinName.toLowerCase())));
                } else {
                    player.sendMessage(langManager().translate("messages.not-cached", Map.of("ph1", skinName.toLowerCase())));
                }
                remove(player);
            }
        }
    }

    /**
     * CHANGE_SKIN_OTHER is the only type whose prompt depends on the step.
     */
    private void sendInstruction(@NotNull Player player, @NotNull SkinMorphInputType inputType, int step) {
        switch(inputType) {
            case CHANGE_SKIN_OTHER -> {
                if(step == 1) {
                    player.sendMessage(langManager().translate("messages.enter-skin-name"));
                } else {
                    player.sendMessage(langManager().translate("messages.enter-target-name"));
                }
            }
            case CHANGE_SKIN_SELF, ADD_FAVORITE, REMOVE_FAVORITE, REMOVE_SKIN_FROM_CACHE -> {
                player.sendMessage(langManager().translate("messages.enter-skin-name"));
            }
            case RESET_SKIN_OTHER, RANDOM_SKIN_OTHER -> {
                player.sendMessage(langManager().translate("messages.enter-target-name"));
            }
        }
    }

    private void remove(Player player) {
        awaitingInput.remove(player.getUniqueId());
        firstInput.remove(player.getUniqueId());
        step.remove(player.getUniqueId());
        BukkitTask task = timeoutTasks.remove(player.getUniqueId());
        // The timeout task itself calls remove while it runs; cancelling it at that point has no
        // further effect.
        if(task != null && !task.isCancelled()) task.cancel();
    }

    /**
     * These accessors read the manager fields from the plugin on every call instead of storing
     * them at construction.
     */
    private SkinManager skinManager() {
        return plugin.skinManager;
    }

    private FavoritesManager favoritesManager() {
        return plugin.favoritesManager;
    }

    private LanguageManager langManager() {
        return plugin.langManager;
    }

}
