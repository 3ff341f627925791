/*
 * Defines six armour materials for the pirate outfits: three tiers, each with a red twin that has
 * identical stats and differs only in its equipment asset key. Each material sets durability,
 * per-slot defence, enchantability, equip sound, toughness, knockback resistance, repair tag and
 * asset key, and the asset helper builds each key.
 */
package com.garrilin;

import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/** Armour materials for the three pirate outfits, plain and red. */
public final class PirateArmorMaterial {
    /**
     * Every asset key lives under the "garrilin" namespace, with the outfit name as its path.
     */
    private static ResourceKey<EquipmentAsset> asset(String name) {
        // The key sits in the EquipmentAssets.ROOT_ID registry, so asset("pirate_outfit_2") names
        // garrilin:pirate_outfit_2 there.
        return ResourceKey.create(EquipmentAssets.ROOT_ID,
                Identifier.fromNamespaceAndPath("garrilin", name));
    }

    /**
     * Tier one: durability 15, defence 2/5/4/1 for helmet, chestplate, leggings and boots (12 in
     * all), enchantability 12, no toughness or knockback resistance, and it is repaired like chain
     * armour.
     */
    public static final ArmorMaterial PIRATE_OUTFIT_1 = new ArmorMaterial(15,
            Map.of(ArmorType.HELMET, 2, ArmorType.CHESTPLATE, 5,
                    ArmorType.LEGGINGS, 4, ArmorType.BOOTS, 1), 12,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0, ItemTags.REPAIRS_CHAIN_ARMOR, asset("pirate_outfit_1"));

    /**
     * Tier two: same durability, defence 2/6/5/2 (15 in all), lower enchantability 9, and it is
     * repaired like iron armour.
     */
    public static final ArmorMaterial PIRATE_OUTFIT_2 = new ArmorMaterial(15,
            Map.of(ArmorType.HELMET, 2, ArmorType.CHESTPLATE, 6,
                    ArmorType.LEGGINGS, 5, ArmorType.BOOTS, 2), 9,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0, ItemTags.REPAIRS_IRON_ARMOR, asset("pirate_outfit_2"));

    /**
     * Tier three: durability 33, defence 3/8/6/3 (20 in all), toughness 2, and it is repaired like
     * diamond armour.
     */
    public static final ArmorMaterial PIRATE_OUTFIT_3 = new ArmorMaterial(33,
            Map.of(ArmorType.HELMET, 3, ArmorType.CHESTPLATE, 8,
                    ArmorType.LEGGINGS, 6, ArmorType.BOOTS, 3), 10,
            SoundEvents.ARMOR_EQUIP_LEATHER, 2, 0, ItemTags.REPAIRS_DIAMOND_ARMOR, asset("pirate_outfit_3"));

    /** The same outfits, in red. */
    public static final ArmorMaterial PIRATE_OUTFIT_1_RED = new ArmorMaterial(15,
            Map.of(ArmorType.HELMET, 2, ArmorType.CHESTPLATE, 5,
                    ArmorType.LEGGINGS, 4, ArmorType.BOOTS, 1), 12,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0, ItemTags.REPAIRS_CHAIN_ARMOR, asset("pirate_outfit_1_red"));

    /**
     * Stats must match PIRATE_OUTFIT_2 by hand, so change both together or the red version will
     * drift.
     */
    public static final ArmorMaterial PIRATE_OUTFIT_2_RED = new ArmorMaterial(15,
            Map.of(ArmorType.HELMET, 2, ArmorType.CHESTPLATE, 6,
                    ArmorType.LEGGINGS, 5, ArmorType.BOOTS, 2), 9,
            SoundEvents.ARMOR_EQUIP_LEATHER, 0, 0, ItemTags.REPAIRS_IRON_ARMOR, asset("pirate_outfit_2_red"));

    /**
     * Stats must match PIRATE_OUTFIT_3 by hand, toughness included.
     */
    public static final ArmorMaterial PIRATE_OUTFIT_3_RED = new ArmorMaterial(33,
            Map.of(ArmorType.HELMET, 3, ArmorType.CHESTPLATE, 8,
                    ArmorType.LEGGINGS, 6, ArmorType.BOOTS, 3), 10,
            SoundEvents.ARMOR_EQUIP_LEATHER, 2, 0, ItemTags.REPAIRS_DIAMOND_ARMOR, asset("pirate_outfit_3_red"));

    /**
     * The class is never instantiated; it holds only static constants.
     */
    private PirateArmorMaterial() {}
}
