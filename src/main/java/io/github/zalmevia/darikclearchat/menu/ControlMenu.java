/*
 * The control menu: a chest inventory whose holder is the menu itself, with one button per action.
 */
package io.github.zalmevia.darikclearchat.menu;

import io.github.zalmevia.darikclearchat.DarikClearChat;
import io.github.zalmevia.darikclearchat.config.Messages;
import io.github.zalmevia.darikclearchat.text.Text;
import io.github.zalmevia.darikclearchat.util.Durations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Each menu is its own InventoryHolder, which is how MenuListener finds it from a clicked
 * inventory; actions maps a slot to its button's action and is rebuilt together with the items on
 * every fill.
 */
public final class ControlMenu implements InventoryHolder {

    private final DarikClearChat plugin;
    private final Inventory inventory;
    private final Map<Integer, Consumer<Player>> actions = new HashMap<>();

    private ControlMenu(DarikClearChat plugin) {
        this.plugin = plugin;
        // Rows: clear, the mute times and unmute, the slow steps, the blocked-commands toggle.
        int size = nextRow(nextRow(10 + plugin.settings().muteMenuTimes().size())
                + plugin.settings().slowMenuSteps().size()) + 9;
        // With 3 mute times and 4 slow steps the size is nextRow(nextRow(13) + 4) + 9 =
        // nextRow(22) + 9 = 36: clear at 0, mutes at 9 to 11, unmute at 12, slow steps at 18 to 21
        // and the toggle at 27; the 10 counts the first row plus the unmute button.
        this.inventory = Bukkit.createInventory(this, size, Text.legacy(plugin.messages().get("menu.title")));
    }

    public static void open(DarikClearChat plugin, Player player) {
        ControlMenu menu = new ControlMenu(plugin);
        menu.fill();
        player.openInventory(menu.inventory);
    }

    private void fill() {
        Messages m = plugin.messages();
        // fill also runs after each click, so the old items and actions are removed before the
        // buttons are laid out again.
        inventory.clear();
        actions.clear();
        button(0, Material.WATER_BUCKET, "menu.clear", p -> plugin.control().clearAll(p, false));
        boolean muted = plugin.state().muted();
        String muteState = m.get(muted ? "words.on" : "words.off");
        int slot = 9;
        for (long time : plugin.settings().muteMenuTimes()) {
            String shown = time > 0 ? Durations.format(time) : m.get("words.forever");
            // A time of 0 or less is shown as forever; each pass of the loop has its own time, so
            // every button's action keeps the time that button shows.
            button(slot++, Material.CLOCK, "menu.mute", p -> plugin.control().mute(p, time, null),
                    "time", shown, "state", muteState);
        }
        button(slot++, Material.LIME_DYE, "menu.unmute", p -> {
            // Unmute is only called while the chat is muted; otherwise the click does nothing but
            // redraw.
            if (plugin.state().muted()) plugin.control().unmute(p);
        }, "state", muteState);
        slot = nextRow(slot);
        for (int step : plugin.settings().slowMenuSteps()) {
            // A step of 0 or less is shown as off.
            String shown = step > 0 ? m.get("words.seconds", "seconds", step) : m.get("words.off");
            button(slot++, Material.FEATHER, "menu.slow", p -> plugin.control().setSlow(p, step),
                    "seconds", shown, "state", plugin.control().slowState());
        }
        boolean blocked = plugin.settings().blockedEnabled();
        // blocked is read at fill time, so the toggle sets the opposite of the state it shows, and
        // the redraw after a click picks up the new value.
        button(nextRow(slot), Material.BARRIER, "menu.blocked", p -> plugin.control().setBlockedEnabled(p, !blocked),
                "state", m.get(blocked ? "words.on" : "words.off"));
    }

    /** slot itself when it starts a row, else the first slot of the next row. */
    private static int nextRow(int slot) {
        // nextRow(13) = 21 / 9 * 9 = 18 and nextRow(18) = 26 / 9 * 9 = 18.
        return (slot + 8) / 9 * 9;
    }

    private void button(int slot, Material type, String key, Consumer<Player> action, Object... pairs) {
        ItemStack item = new ItemStack(type);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(Text.legacy(plugin.messages().get(key + ".name", pairs)));
        List<String> lore = plugin.messages().list(key + ".lore", pairs).stream().map(Text::legacy).toList();
        meta.setLore(lore);
        item.setItemMeta(meta);
        inventory.setItem(slot, item);
        actions.put(slot, action);
    }

    /** Runs the button in a slot for the player and shows the menu's new state. */
    void click(Player player, int slot) {
        Consumer<Player> action = actions.get(slot);
        // A slot with no button, such as a gap between rows, returns without redrawing.
        if (action == null) return;
        action.accept(player);
        fill();
    }

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
