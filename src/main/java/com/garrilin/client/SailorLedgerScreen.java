package com.garrilin.client;

import com.garrilin.ship.SailorEntity;
import com.garrilin.ship.SailorLedgerMenu;
import com.garrilin.ship.ShipCrafting;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;

import org.jetbrains.annotations.Nullable;

/**
 * The sailor ledger: a book with three tabbed pages — the ship's rating,
 * the crew, and the crafting bench — and a shore-leave pane that lists the
 * hands away from the ship and lets the captain call them in.
 *
 * <p>The sailor in the crew page's frame is a render-only entity dressed
 * in the first pirate outfit, turned to follow the cursor.
 */
public class SailorLedgerScreen extends AbstractContainerScreen<SailorLedgerMenu> {

    private static final int PANEL_W = 208;
    private static final int PANEL_H = 176;
    // Every colour the ledger uses, named once. The opaque alpha byte keeps
    // a fill from drawing see-through.
    private static final int PAGE     =        0xFF_E8DCBE;
    private static final int PAGE_LIT =        0xFF_F6EDD7;
    private static final int PAGE_DARK =       0xFF_BCAA86;  // the tab at rest
    private static final int EDGE     =        0xFF_3A2E1E;
    private static final int INK      =        0xFF_3A2E1E;
    private static final int FAINT    =        0xFF_7A6A4E;
    private static final int WELL     =        0xFF_2B2317;   // the gauge's dark groove
    private static final int COIN     =        0xFF_3ED67F;

    /** The render-only sailor, created once. */
    @Nullable
    private SailorEntity shown;

    private Button signOn;
    private Button recall;

    private static final net.minecraft.resources.Identifier BENCH =
            net.minecraft.resources.Identifier.withDefaultNamespace("textures/block/crafting_table_front.png");

    /** The three pages, by their tabs. */
    private static final int TAB_RATING = 0;
    private static final int TAB_CREW = 1;
    private static final int TAB_CRAFT = 2;
    private static final int TAB_W = 32;
    private static final int TAB_H = 32;
    private static final int TAB_GAP = 2;
    private static final int TAB_LAP = 4;     // the part of TAB_H hidden behind the page

    private int page = TAB_CREW;

    private net.minecraft.client.gui.components.Button pack;

    /** Where the strip of tabs stands, just above the page. */
    private int tabX(int which) { return leftPos + 6 + which * (TAB_W + TAB_GAP); }
    /**
     * With TAB_H 32 and TAB_LAP 4 the strip starts 28 pixels above the panel top, so 4 pixels sink
     * under the cover.
     */
    private int tabY() { return topPos - TAB_H + TAB_LAP; }

    private boolean overTab(int which, int mouseX, int mouseY) {
        int x = tabX(which), y = tabY();
        // Only the part of the tab above the cover counts; the bottom TAB_LAP pixels lie behind
        // the page and belong to it.
        return mouseX >= x && mouseX < x + TAB_W
                && mouseY >= y && mouseY < y + TAB_H - TAB_LAP;
    }

    @Override
    public boolean mouseClicked(net.minecraft.client.input.MouseButtonEvent event, boolean doubleClick) {
        double mouseX = event.x();
        double mouseY = event.y();
        if (ashore) {
            java.util.List<Integer> away = theShoreParty();
            for (int slot = 0; slot < away.size(); slot++) {
                int x = headX(slot), y = headY(slot);
                if (mouseX >= x && mouseX < x + HEAD && mouseY >= y && mouseY < y + HEAD) {
                    int berth = away.get(slot);
                    // The first click on a face only marks it; a second click on the same face
                    // sends button 100 plus its berth, so one stray click never calls a hand in.
                    if (asking == berth) { press(SailorLedgerMenu.BUTTON_DISCHARGE + berth); asking = -1; }
                    else asking = berth;
                    return true;
                }
            }
            // The shore pane falls through to the tab and craft checks below, but those are
            // guarded while ashore, so a click off a face just clears the question.
            asking = -1; // a click off a face lets go of the question
        }
        // A plate or bar click is taken before the tabs are tested, so it never reaches the tab
        // strip or the container below.
        if (page == TAB_CRAFT && !ashore) {
            if (shelf == null) {
                ShipCrafting.Kind plate = overPlate(mouseX, mouseY);
                // Opening a shelf starts with nothing picked and the list scrolled to the top, so
                // a pick from the other shelf never lingers.
                if (plate != null) { shelf = plate; picked = -1; wound = 0; return true; }
            } else {
                int bar = overBar(mouseX, mouseY);
                if (bar >= 0) { picked = bar; return true; }
            }
        }
        for (int tab = TAB_RATING; !ashore && tab <= TAB_CRAFT; tab++) {
            // The cursor is cut to whole pixels to match the int bounds the tabs are laid out on.
            if (overTab(tab, (int) mouseX, (int) mouseY)) {
                if (tab != page) {
                    page = tab;
                    if (minecraft != null)
                        minecraft.getSoundManager().play(net.minecraft.client.resources.sounds.SimpleSoundInstance
                                .forUI(net.minecraft.sounds.SoundEvents.BOOK_PAGE_TURN, 1.0F));
                }
                // A click on the open tab is still eaten, so it does nothing rather than reach the
                // container behind.
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /** The tabs standing proud of the cover — drawn after the page. */
    private void drawTabs(GuiGraphicsExtractor gui) {
        for (int tab = TAB_RATING; tab <= TAB_CRAFT; tab++) {
            boolean open = tab == page;
            // A tab at rest sits 3 pixels lower, so the open one reads as raised; drawTabIcons
            // shifts its marks by the same 3.
            int x = tabX(tab), y = tabY() + (open ? 0 : 3);
            // The open tab runs 2 pixels past the top of the panel, over the cover's edge line, so
            // it joins the page.
            int bottom = topPos + (open ? 2 : 0); // the open tab laps the cover
            gui.fill(x - 1, y - 1, x + TAB_W + 1, bottom, EDGE);
            gui.fill(x, y, x + TAB_W, bottom, open ? PAGE : PAGE_DARK);
            if (open) gui.fill(x, y, x + TAB_W, y + 1, PAGE_LIT); // a lit edge on the raised tab
        }
    }

    /** The marks on the tabs, raised with the open tab. */
    private void drawTabIcons(GuiGraphicsExtractor gui) {
        boolean ratingOpen = page == TAB_RATING;
        int rx = tabX(TAB_RATING) + TAB_W / 2, ry = tabY() + (ratingOpen ? 0 : 3) + 10;
        drawRatingMark(gui, rx, ry, ratingOpen);

        boolean crewOpen = page == TAB_CREW;
        int cx = tabX(TAB_CREW), cy = tabY() + (crewOpen ? 0 : 3);
        drawSailorHead(gui, cx, cy);

        // The crafting table's front face marks the craft tab.
        boolean craftOpen = page == TAB_CRAFT;
        int wx = tabX(TAB_CRAFT), wy = tabY() + (craftOpen ? 0 : 3);
        // 22 pixels from a 16 pixel source scales the texture by 1.375; (32 - 22) / 2 leaves 5
        // pixels either side on the tab.
        int face = 22;            // the 16px texture, drawn larger
        gui.blit(RenderPipelines.GUI_TEXTURED, BENCH,
                wx + (TAB_W - face) / 2, wy + 2, 0.0F, 0.0F, face, face, 16, 16, 16, 16);
    }

    /** The rating page's mark: a short word, centred on the tab. */
    private void drawRatingMark(GuiGraphicsExtractor gui, int cx, int cy, boolean open) {
        String mark = "LVLs";
        gui.text(this.font, mark, cx - this.font.width(mark) / 2, cy,
                open ? INK : FAINT, false);
    }

    private void drawSailorHead(GuiGraphicsExtractor gui, int x, int y) {
        int size = 22;
        int pad = (TAB_W - size) / 2;
        drawFace(gui, SailorRenderer.SKIN, x + pad, y + 2, size);
    }

    /** A face out of a skin texture: the front face, the hat over it. */
    static void drawFace(GuiGraphicsExtractor gui, net.minecraft.resources.Identifier skin, int x, int y, int size) {
        // The front face is the 8x8 patch at (8, 8); the second layer at (40, 8).
        gui.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 8f, 8f, size, size, 8, 8, 64, 64);
        // The second blit draws the hat layer over the face at the same spot, so order matters:
        // swapped, the face would cover the hat.
        gui.blit(RenderPipelines.GUI_TEXTURED, skin, x, y, 40f, 8f, size, size, 8, 8, 64, 64);
    }

    public SailorLedgerScreen(SailorLedgerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, PANEL_W, PANEL_H);
        // The player's inventory is not shown, so its label is pushed off screen.
        this.inventoryLabelY = -1000;
        this.titleLabelX = 10;
        this.titleLabelY = 8;
    }

    @Override
    protected void init() {
        super.init();
        int x = this.leftPos;
        int y = this.topPos;

        this.signOn = Button.builder(
                Component.translatable("gui.garrilin.sign_on", SailorLedgerMenu.PRICE),
                b -> press(SailorLedgerMenu.BUTTON_SIGN_ON))
                .bounds(x + 96, y + 118, 100, 20).build();
        addRenderableWidget(this.signOn);

        // The recall button is left blank; the map item and text drawn beside it in
        // extractRenderState stand for its label.
        this.recall = Button.builder(Component.literal(""), b -> press(SailorLedgerMenu.BUTTON_RECALL))
                .bounds(x + 96, y + 142, 20, 20)
                .tooltip(Tooltip.create(Component.translatable("gui.garrilin.recall_tip")))
                .build();
        addRenderableWidget(this.recall);

        this.shore = Button.builder(Component.translatable("gui.garrilin.ashore_open"),
                        b -> { ashore = true; asking = -1; })
                .bounds(x + 8, y + 140, 84, 20)
                .tooltip(Tooltip.create(Component.translatable("gui.garrilin.ashore_tip"))).build();
        addRenderableWidget(this.shore);

        this.back = Button.builder(Component.translatable("gui.garrilin.ashore_back"),
                        b -> { ashore = false; asking = -1; })
                .bounds(x + PANEL_W - 48, y + 6, 40, 14).build();
        addRenderableWidget(this.back);

        // The pack button, with the ship item drawn over it.
        this.pack = Button.builder(Component.literal(""), b -> press(SailorLedgerMenu.BUTTON_PACK))
                .bounds(x + PANEL_W - 34, y + 26, 24, 24).build();
        addRenderableWidget(this.pack);

        // The Craft page's buttons: one craft, and a bulk craft.
        this.craft = Button.builder(Component.translatable("gui.garrilin.craft"),
                        b -> { if (picked >= 0) press(SailorLedgerMenu.BUTTON_CRAFT + picked); })
                .bounds(x + 10, y + 142, 84, 20).build();
        addRenderableWidget(this.craft);

        this.craftBulk = Button.builder(
                        Component.translatable("gui.garrilin.craft_bulk", ShipCrafting.BULK),
                        b -> { if (picked >= 0) press(SailorLedgerMenu.bulkButton(picked)); })
                .bounds(x + 64, y + 142, 30, 20).build();
        addRenderableWidget(this.craftBulk);

        // The shelf's way back to where the plates stand.
        this.shelfBack = Button.builder(Component.translatable("gui.garrilin.ashore_back"),
                        b -> { shelf = null; picked = -1; wound = 0; })
                .bounds(x + 8, y + 20, 38, 14).build();
        addRenderableWidget(this.shelfBack);
    }

    private net.minecraft.client.gui.components.Button shelfBack;

    /** The picked recipe, by its index in ShipCrafting.RECIPES; -1 for none. */
    private int picked = -1;
    private net.minecraft.client.gui.components.Button craft;
    private net.minecraft.client.gui.components.Button craftBulk;

    private net.minecraft.client.gui.components.Button shore;
    private net.minecraft.client.gui.components.Button back;

    /** Whether the shore-leave pane is open in place of the pages. */
    private boolean ashore;

    /** The berth of the hand awaiting a second click to be called in; -1 for none. */
    private int asking = -1;

    /** A face on the beach, drawn and clicked off the pane's own lay. */
    private static final int HEAD = 20;
    private static final int HEAD_GAP = 14;
    private static final int ROW_PITCH = 30;
    private static final int PER_ROW = 5;
    private static final int GRID_TOP = 48;

    /** Which shelf is open, and how far it is scrolled. */
    @Nullable
    private ShipCrafting.Kind shelf;
    private int wound;

    /** The two shelf plates on the craft page. */
    private static final int PLATE_X = 20;
    private static final int PLATE_W = PANEL_W - 2 * PLATE_X;
    private static final int PLATE_H = 30;
    private static final int PLATE_TOP = 46;
    private static final int PLATE_GAP = 12;

    /** Cost tallies: enough in hand, or short. */
    private static final int SPARE = 0xFF2E6F2E;
    private static final int SHORT = 0xFF9B2B2B;

    /** The shore-leave pane, where the hands stand in rows of faces. */
    private int headX(int slot) {
        // Five faces of 20 and four gaps of 14 make a row 156 wide, which centres with a 26 pixel
        // margin in the 208 panel.
        int wide = PER_ROW * HEAD + (PER_ROW - 1) * HEAD_GAP;
        return leftPos + (PANEL_W - wide) / 2 + (slot % PER_ROW) * (HEAD + HEAD_GAP);
    }

    private int headY(int slot) {
        // Faces wrap after five: slot 7 sits in the second row, third column, 30 pixels below the
        // first row.
        return topPos + GRID_TOP + (slot / PER_ROW) * ROW_PITCH;
    }

    /** The berths whose hands are signed on but not aboard, in berth order. */
    private java.util.List<Integer> theShoreParty() {
        java.util.ArrayList<Integer> away = new java.util.ArrayList<>();
        for (int berth = 0; berth < com.garrilin.ship.PirateShipEntity.MAX_BERTHS; berth++) {
            int packed = menu.handAt(berth);
            // A packed value of 0 means an empty berth; any other value is a signed-on hand, kept
            // only if not aboard.
            if (packed != 0 && !SailorLedgerMenu.aboard(packed)) away.add(berth);
        }
        return away;
    }

    private void drawShoreParty(GuiGraphicsExtractor gui, int mouseX, int mouseY) {
        int x = leftPos, y = topPos;
        gui.text(this.font, Component.translatable("gui.garrilin.ashore"), x + 10, y + 8, INK, false);
        Component word = asking >= 0 ? Component.translatable("gui.garrilin.ashore_confirm")
                : Component.translatable("gui.garrilin.ashore_hint");
        java.util.List<FormattedCharSequence> lines = this.font.split(word, PANEL_W - 24);
        // The hint is cut to two lines so it never runs into the face grid at GRID_TOP.
        for (int line = 0; line < Math.min(2, lines.size()); line++) {
            gui.text(this.font, lines.get(line), x + 12, y + 26 + line * 10,
                    asking >= 0 ? 0xffb4413a : FAINT, false);
        }

        java.util.List<Integer> away = theShoreParty();
        if (away.isEmpty()) {
            gui.text(this.font, Component.translatable("gui.garrilin.ashore_none"),
                    x + 12, y + GRID_TOP + 4, FAINT, false);
            return;
        }
        for (int slot = 0; slot < away.size(); slot++) {
            int berth = away.get(slot);
            int hx = headX(slot), hy = headY(slot);
            boolean asked = asking == berth;
            boolean over = mouseX >= hx && mouseX < hx + HEAD && mouseY >= hy && mouseY < hy + HEAD;
            gui.fill(hx - 2, hy - 2, hx + HEAD + 2, hy + HEAD + 2, asked ? 0xffb4413a : over ? EDGE : PAGE_DARK);
            drawFace(gui, SailorRenderer.SKIN, hx, hy, HEAD);
            // The hand's level, under the face.
            int level = SailorLedgerMenu.levelOf(menu.handAt(berth));
            // A level of 0 or less reads as unknown rather than as level 0.
            Component tag = level > 0 ? Component.literal("LVL " + level)
                    : Component.translatable("gui.garrilin.ashore_unknown");
            gui.text(this.font, tag, hx + (HEAD - this.font.width(tag)) / 2, hy + HEAD + 1,
                    asked ? 0xffb4413a : INK, false);
        }
    }

    private void press(int button) {
        // Button presses go through the game mode so the server-side menu acts on them; with no
        // game mode the press is dropped.
        if (minecraft != null && minecraft.gameMode != null) {
            minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, button);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(gui, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        gui.fill(x, y, x + PANEL_W, y + PANEL_H, EDGE);
        gui.fill(x + 1, y + 1, x + PANEL_W - 1, y + PANEL_H - 1, PAGE);
        gui.fill(x + 1, y + 1, x + PANEL_W - 1, y + 2, PAGE_LIT);   // the cover catching the light
        gui.fill(x + 1, y + 1, x + 2, y + PANEL_H - 1, PAGE_LIT);
        gui.fill(x + 1, y + PANEL_H - 2, x + PANEL_W - 1, y + PANEL_H - 1, PAGE_DARK);
        gui.fill(x + PANEL_W - 2, y + 1, x + PANEL_W - 1, y + PANEL_H - 1, PAGE_DARK);
        gui.fill(x + 10, y + 20, x + PANEL_W - 10, y + 21, FAINT);

        // The frame the sailor is drawn in on the crew page.
        if (page == TAB_CREW && !ashore) {
            // This frame must match the box the sailor is drawn into in extractRenderState.
            int wx = x + 12, wy = y + 28, w = 72, h = 106;
            gui.fill(wx - 1, wy - 1, wx + w + 1, wy + h + 1, EDGE);
            gui.fill(wx, wy, wx + w, wy + h, WELL);
        }

        // The tabs after the page, so they read as standing proud of it.
        if (!ashore) drawTabs(gui);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gui, int mouseX, int mouseY, float partialTick) {
        // Each button shows only on its own page.
        this.signOn.visible = this.page == TAB_CREW && !this.ashore;
        this.recall.visible = this.page == TAB_CREW && !this.ashore;
        this.shore.visible = this.page == TAB_CREW && !this.ashore;
        this.back.visible = this.ashore;
        this.pack.visible = this.page == TAB_CREW && !this.ashore;
        // The craft buttons show only for a picked recipe on the open shelf.
        this.craft.visible = this.page == TAB_CRAFT && !this.ashore
                && this.shelf != null && this.picked >= 0
                && com.garrilin.ship.ShipCrafting.RECIPES.get(this.picked).kind() == this.shelf;
        this.craft.active = this.craft.visible && canAfford(this.picked, 1);
        // A bulk of 0 means the recipe has no bulk craft, and the bulk button stays hidden.
        int handful = this.craft.visible ? com.garrilin.ship.ShipCrafting.RECIPES.get(this.picked).bulk() : 0;
        this.craftBulk.visible = this.craft.visible && handful > 0;
        this.craftBulk.active = this.craftBulk.visible && canAfford(this.picked, handful);
        // The craft button narrows to 50 when the bulk button sits at x + 64, so the two don't
        // overlap.
        this.craft.setWidth(this.craftBulk.visible ? 50 : 84);
        this.shelfBack.visible = this.page == TAB_CRAFT && !this.ashore && this.shelf != null;

        super.extractRenderState(gui, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;

        // The shore-leave pane replaces the pages while it is open.
        if (this.ashore) {
            drawShoreParty(gui, mouseX, mouseY);
            // The pane returns before the tab icons and tooltips, so nothing of the pages shows
            // through it.
            return;
        }

        // The marks on the tabs, riding their covers.
        drawTabIcons(gui);

        if (this.page == TAB_RATING) {
            drawRatingPage(gui, x, y);
            tabTooltip(gui, mouseX, mouseY);
            return;
        }
        if (this.page == TAB_CRAFT) {
            drawCraftPage(gui, x, y, mouseX, mouseY);
            tabTooltip(gui, mouseX, mouseY);
            return;
        }

        SailorEntity man = man();
        if (man != null) {
            int wx = x + 12, wy = y + 28, w = 72, h = 106;
            // The sailor turns to follow the cursor.
            InventoryScreen.extractEntityInInventoryFollowsMouse(
                    gui, wx, wy, wx + w, wy + h, 40, 0.0625F, mouseX, mouseY, man);
        }

        int right = x + 90;
        gui.text(this.font, Component.translatable("gui.garrilin.on_her_books"),
                right + 6, y + 30, INK, false);

        // The crew count over the berths.
        Component tally = Component.literal(menu.crew() + " / " + menu.berths());
        gui.pose().pushMatrix();
        gui.pose().translate(right + 6, y + 42);
        gui.pose().scale(1.6F, 1.6F);
        gui.text(this.font, tally, 0, 0, INK, false);
        gui.pose().popMatrix();

        gui.fill(right + 6, y + 66, x + PANEL_W - 12, y + 67, FAINT);
        gui.text(this.font, Component.translatable("gui.garrilin.the_price"),
                right + 6, y + 74, FAINT, false);
        gui.item(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.EMERALD), right + 6, y + 84);
        gui.text(this.font, Component.literal(String.valueOf(SailorLedgerMenu.PRICE)), right + 26, y + 88, INK, false);

        int purse = menu.purse();
        Component purseLabel = Component.translatable("gui.garrilin.in_the_purse");
        gui.text(this.font, purseLabel, right + 6, y + 102, FAINT, false);
        boolean rich = purse >= SailorLedgerMenu.PRICE;
        gui.text(this.font, Component.literal(String.valueOf(purse)),
                right + 6 + this.font.width(purseLabel) + 6, y + 102,
                rich ? COIN : 0xffb4413a, false);

        // The map beside the recall button, and the ship drawn on the pack button.
        gui.item(new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.FILLED_MAP), x + 98, y + 144);
        this.pack.active = menu.canPack();
        gui.item(new net.minecraft.world.item.ItemStack(com.garrilin.GarriLinMod.PIRATE_SHIP_ITEM.get()),
                this.pack.getX() + 4, this.pack.getY() + 4);
        int packWait = menu.packIn();
        this.pack.setTooltip(Tooltip.create(packWait > 0
                ? Component.translatable("gui.garrilin.recall_wait", packWait / 1200 + 1)
                : net.minecraft.network.chat.Component.translatable(
                        "gui.garrilin.pack_tip")));

        // The wait before the recall can be used again, beside the recall button.
        int waiting = menu.recallIn();
        if (waiting > 0) {
            int minutes = waiting / 1200 + 1;
            gui.text(this.font, Component.translatable("gui.garrilin.recall_wait", minutes)
                    .withStyle(net.minecraft.ChatFormatting.DARK_GRAY), x + 120, y + 148, FAINT, false);
        } else {
            gui.text(this.font, Component.translatable("gui.garrilin.recall"), x + 120, y + 148, INK, false);
        }

        this.signOn.active = menu.canSignOn();
        this.recall.active = menu.canRecall();
        tabTooltip(gui, mouseX, mouseY);
    }

    private void tabTooltip(GuiGraphicsExtractor gui, int mouseX, int mouseY) {
        if (overTab(TAB_RATING, mouseX, mouseY))
            gui.setTooltipForNextFrame(this.font, Component.translatable("gui.garrilin.tab_levels"), mouseX, mouseY);
        else if (overTab(TAB_CREW, mouseX, mouseY))
            gui.setTooltipForNextFrame(this.font, Component.translatable("gui.garrilin.tab_sailors"), mouseX, mouseY);
        else if (overTab(TAB_CRAFT, mouseX, mouseY))
            gui.setTooltipForNextFrame(this.font, Component.translatable("gui.garrilin.tab_craft"), mouseX, mouseY);
    }

    /** The recipes on the open shelf. */
    private java.util.List<com.garrilin.ship.ShipCrafting.Recipe> onTheShelf() {
        return shelf == null ? java.util.List.of() : com.garrilin.ship.ShipCrafting.shelf(shelf);
    }

    /** How far the open shelf can scroll. */
    private int windLimit() {
        return Math.max(0, onTheShelf().size() - BAR_ROWS);
    }

    private static final int BAR_X = 104;
    private static final int BAR_W = 96;
    private static final int BAR_H = 16;
    private static final int BAR_TOP = 24;
    private static final int BAR_ROWS = 8;

    /** The recipe index under the cursor in the shelf list, or -1. */
    private int overBar(double mouseX, double mouseY) {
        if (shelf == null) return -1;
        int x = leftPos + BAR_X;
        if (mouseX < x || mouseX >= x + BAR_W) return -1;
        // Floor, not a cast, so a point just above the list gives row -1 and misses rather than
        // landing on row 0.
        int row = (int) Math.floor((mouseY - (topPos + BAR_TOP)) / BAR_H);
        if (row < 0 || row >= BAR_ROWS) return -1;
        java.util.List<com.garrilin.ship.ShipCrafting.Recipe> shelved = onTheShelf();
        int at = row + wound;
        // The shelf position is turned back into its index in ShipCrafting.RECIPES, which is what
        // picked holds.
        return at < shelved.size() ? com.garrilin.ship.ShipCrafting.indexOf(shelved.get(at)) : -1;
    }

    /** The shelf plate under the cursor, or null. */
    @Nullable
    private ShipCrafting.Kind overPlate(double mouseX, double mouseY) {
        int x = leftPos + PLATE_X;
        if (mouseX < x || mouseX >= x + PLATE_W) return null;
        for (int which = 0; which < 2; which++) {
            int y = topPos + PLATE_TOP + which * (PLATE_H + PLATE_GAP);
            if (mouseY >= y && mouseY < y + PLATE_H)
                return which == 0 ? ShipCrafting.Kind.WEAPONS
                        : ShipCrafting.Kind.ARMOUR;
        }
        return null;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (this.page == TAB_CRAFT && this.shelf != null && !this.ashore) {
            // Each wheel notch moves one row whatever its size; scroll up lowers wound, and the
            // result is held within 0 and windLimit.
            this.wound = Math.max(0, Math.min(windLimit(), this.wound - (int) Math.signum(scrollY)));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /** What may be spent: the player's pockets and what is stowed in the menu both. */
    private int spendable(com.garrilin.ship.ShipCrafting.Stuff stuff) {
        int mine = minecraft != null && minecraft.player != null
                ? com.garrilin.ship.ShipCrafting.inHisPockets(minecraft.player, stuff) : 0;
        return mine + menu.stowed(stuff);
    }

    /** Whether the recipe at this index can be paid for this many times. */
    private boolean canAfford(int index, int times) {
        // An out of range index or a count under one is never affordable, so a missing pick
        // disables the buttons.
        if (index < 0 || index >= com.garrilin.ship.ShipCrafting.RECIPES.size() || times < 1) return false;
        for (com.garrilin.ship.ShipCrafting.Cost cost : com.garrilin.ship.ShipCrafting.RECIPES.get(index).costs())
            if (spendable(cost.stuff()) < cost.amount() * times) return false;
        return true;
    }

    /** A stack drawn small, from the top-left corner it asks for. */
    private void smallItem(GuiGraphicsExtractor gui, net.minecraft.world.item.ItemStack stack, int x, int y, float scale) {
        gui.pose().pushMatrix();
        gui.pose().translate(x, y);
        gui.pose().scale(scale, scale);
        gui.item(stack, 0, 0);
        gui.pose().popMatrix();
    }

    private void drawCraftPage(GuiGraphicsExtractor gui, int x, int y, int mouseX, int mouseY) {
        if (shelf == null) { drawShelfChoice(gui, x, y, mouseX, mouseY); return; }
        drawShelf(gui, x, y, mouseX, mouseY);
    }

    /** The two shelves to choose from, with their recipe counts. */
    private void drawShelfChoice(GuiGraphicsExtractor gui, int x, int y, int mouseX, int mouseY) {
        gui.text(this.font, Component.translatable("gui.garrilin.craft_page"), x + 10, y + 24, INK, false);
        for (int which = 0; which < 2; which++) {
            ShipCrafting.Kind kind = which == 0
                    ? ShipCrafting.Kind.WEAPONS
                    : ShipCrafting.Kind.ARMOUR;
            int px = x + PLATE_X, py = y + PLATE_TOP + which * (PLATE_H + PLATE_GAP);
            boolean under = mouseX >= px && mouseX < px + PLATE_W && mouseY >= py && mouseY < py + PLATE_H;
            gui.fill(px - 1, py - 1, px + PLATE_W + 1, py + PLATE_H + 1, EDGE);
            gui.fill(px, py, px + PLATE_W, py + PLATE_H, under ? PAGE_LIT : PAGE_DARK);
            gui.item(new net.minecraft.world.item.ItemStack(
                    kind == ShipCrafting.Kind.WEAPONS
                            ? com.garrilin.GarriLinMod.RAPIER.get()
                            : com.garrilin.GarriLinMod.PIRATE_OUTFIT_3_ITEMS.get(1).get()), px + 8, py + 7);
            gui.text(this.font, Component.translatable(kind == ShipCrafting.Kind.WEAPONS
                            ? "gui.garrilin.craft_weapons" : "gui.garrilin.craft_armour"),
                    px + 32, py + 11, INK, false);
            String count = String.valueOf(com.garrilin.ship.ShipCrafting.shelf(kind).size());
            gui.text(this.font, count, px + PLATE_W - 10 - this.font.width(count), py + 11, FAINT, false);
        }
    }

    /** An open shelf: the recipe list on the right, the picked recipe and its costs on the left. */
    private void drawShelf(GuiGraphicsExtractor gui, int x, int y, int mouseX, int mouseY) {
        gui.text(this.font, Component.translatable(shelf == ShipCrafting.Kind.WEAPONS
                        ? "gui.garrilin.craft_weapons" : "gui.garrilin.craft_armour"),
                x + 52, y + 24, INK, false);

        java.util.List<com.garrilin.ship.ShipCrafting.Recipe> shelved = onTheShelf();
        // Wound is held in range again before drawing, in case the shelf has shrunk since it was
        // scrolled.
        wound = Math.max(0, Math.min(wound, windLimit()));
        int barX = x + BAR_X;
        for (int row = 0; row < BAR_ROWS; row++) {
            int at = row + wound;
            if (at >= shelved.size()) break;
            com.garrilin.ship.ShipCrafting.Recipe recipe = shelved.get(at);
            int index = com.garrilin.ship.ShipCrafting.indexOf(recipe);
            int py = y + BAR_TOP + row * BAR_H;
            boolean open = index == picked;
            boolean under = mouseX >= barX && mouseX < barX + BAR_W && mouseY >= py && mouseY < py + BAR_H;
            gui.fill(barX, py, barX + BAR_W, py + BAR_H - 1, EDGE);
            gui.fill(barX + 1, py + 1, barX + BAR_W - 1, py + BAR_H - 2,
                    open ? PAGE_LIT : under ? PAGE : PAGE_DARK);
            net.minecraft.world.item.ItemStack sample = recipe.sample();
            smallItem(gui, sample, barX + 2, py + 2, 0.75F);
            String name = sample.getHoverName().getString();
            while (this.font.width(name) > BAR_W - 20 && name.length() > 1) name = name.substring(0, name.length() - 1);
            gui.text(this.font, name, barX + 16, py + 4, INK, false);
        }
        // Scroll arrows above and below the list.
        if (wound > 0) gui.text(this.font, "\u25B2", barX + BAR_W - 8, y + BAR_TOP - 9, FAINT, false);
        if (wound < windLimit()) gui.text(this.font, "\u25BC", barX + BAR_W - 8, y + BAR_TOP + BAR_ROWS * BAR_H, FAINT, false);

        if (picked < 0 || com.garrilin.ship.ShipCrafting.RECIPES.get(picked).kind() != shelf) {
            gui.text(this.font, Component.translatable("gui.garrilin.craft_pick"),
                    x + 10, y + 44, FAINT, false);
            return;
        }
        com.garrilin.ship.ShipCrafting.Recipe recipe = com.garrilin.ship.ShipCrafting.RECIPES.get(picked);
        gui.item(recipe.sample(), x + 12, y + 40);
        int tx = x + 10, line = y + 60;
        for (FormattedCharSequence word : this.font.split(recipe.sample().getHoverName(), 84)) {
            gui.text(this.font, word, tx, line, INK, false); line += 10;
        }
        // The cost list starts no higher than y + 84, even for a one-line name.
        line = Math.max(line + 6, y + 84);
        gui.text(this.font, Component.translatable("gui.garrilin.craft_cost"), tx, line, FAINT, false);
        line += 12;
        for (com.garrilin.ship.ShipCrafting.Cost cost : recipe.costs()) {
            int have = spendable(cost.stuff());
            boolean enough = have >= cost.amount();
            smallItem(gui, new net.minecraft.world.item.ItemStack(cost.stuff().face()), tx, line - 1, 0.6F);
            String tally = have + " / " + cost.amount();
            gui.text(this.font, tally, tx + 14, line, enough ? SPARE : SHORT, false);
            line += 13;
        }
    }

    private void drawRatingPage(GuiGraphicsExtractor gui, int x, int y) {
        int rating = menu.rating();
        // At the top rating the bar shows full and the max level text.
        boolean topped = rating >= com.garrilin.ship.PirateShipEntity.MAX_LEVEL;

        // The rating, drawn at double size.
        Component headline = Component.translatable("gui.garrilin.ship_level", rating);
        gui.pose().pushMatrix();
        gui.pose().translate(x + 16, y + 38);
        gui.pose().scale(2.0F, 2.0F);
        gui.text(this.font, headline, 0, 0, INK, false);
        gui.pose().popMatrix();
        gui.text(this.font, Component.translatable("gui.garrilin.of_levels", com.garrilin.ship.PirateShipEntity.MAX_LEVEL),
                x + 16, y + 60, FAINT, false);

        // The progress bar toward the next rating.
        int bx = x + 16, by = y + 82, bw = PANEL_W - 32, bh = 14;
        int need = menu.xpNeeded();
        int have = menu.xp();
        // A zero or negative need also fills the bar, which keeps the divide off zero; progress
        // past need is capped at full.
        int filled = topped || need <= 0 ? bw : Math.round(bw * Math.min(1.0F, have / (float) need));
        gui.fill(bx - 1, by - 1, bx + bw + 1, by + bh + 1, EDGE);
        gui.fill(bx, by, bx + bw, by + bh, WELL);
        if (filled > 0) gui.fill(bx, by, bx + filled, by + bh, COIN);
        Component progress = topped ? Component.translatable("gui.garrilin.max_level")
                : Component.literal(have + " / " + need + " XP");
        gui.text(this.font, progress, bx + (bw - this.font.width(progress)) / 2, by + 3, 0xff80ff20, true);

        // What the rating buys — read off the ship herself.
        gui.text(this.font, Component.translatable("gui.garrilin.rating_buys"), x + 16, y + 102, FAINT, false);
        gui.text(this.font, Component.translatable("gui.garrilin.rating_hull", (int) menu.maxHull()),
                x + 16, y + 113, INK, false);
        gui.text(this.font, Component.translatable("gui.garrilin.rating_guns", menu.guns()),
                x + 16, y + 123, INK, false);
        gui.text(this.font, Component.translatable("gui.garrilin.rating_crew", menu.berths()),
                x + 16, y + 133, INK, false);

        gui.fill(x + 16, y + 146, x + PANEL_W - 16, y + 147, FAINT);
        java.util.List<FormattedCharSequence> lines = this.font.split(
                Component.translatable("gui.garrilin.prize_worth"), PANEL_W - 32);
        for (int line = 0; line < lines.size(); line++) {
            gui.text(this.font, lines.get(line), x + 16, y + 152 + line * 10, FAINT, false);
        }
    }

    @Nullable
    private SailorEntity man() {
        if (this.shown == null && this.minecraft != null && this.minecraft.level != null) {
            this.shown = com.garrilin.GarriLinMod.SAILOR.get()
                    .create(this.minecraft.level, net.minecraft.world.entity.EntitySpawnReason.LOAD);
            // The sailor is made once and kept; each later frame reuses it.
            if (this.shown != null) this.shown.setId(-2137); // a negative id, clear of the level's real entities
            if (this.shown != null) {
                var kit = com.garrilin.GarriLinMod.PIRATE_OUTFIT_1_ITEMS;
                this.shown.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD, new net.minecraft.world.item.ItemStack(kit.get(0).get()));
                this.shown.setItemSlot(net.minecraft.world.entity.EquipmentSlot.CHEST, new net.minecraft.world.item.ItemStack(kit.get(1).get()));
                this.shown.setItemSlot(net.minecraft.world.entity.EquipmentSlot.LEGS, new net.minecraft.world.item.ItemStack(kit.get(2).get()));
                this.shown.setItemSlot(net.minecraft.world.entity.EquipmentSlot.FEET, new net.minecraft.world.item.ItemStack(kit.get(3).get()));
            }
        }
        return this.shown;
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor gui, int mouseX, int mouseY) {
        if (this.ashore) return; // the pane has its own heading
        gui.text(this.font, this.title, this.titleLabelX, this.titleLabelY, INK, false);
    }
}
