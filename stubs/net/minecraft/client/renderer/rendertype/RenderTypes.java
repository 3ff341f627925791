// Stand-in for Minecraft's net.minecraft.client.renderer.rendertype.RenderTypes: the render types the mod asks for, one instance per kind and texture.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final Map<String, RenderType> MADE = new HashMap<>();

    private static synchronized RenderType of(String name, Identifier texture) {
        return MADE.computeIfAbsent(texture == null ? name : name + "|" + texture, k -> new RenderType(name, texture));
    }

    public static RenderType solidMovingBlock() { return of("solid_moving_block", null); }

    public static RenderType cutoutMovingBlock() { return of("cutout_moving_block", null); }

    public static RenderType translucentMovingBlock() { return of("translucent_moving_block", null); }

    public static RenderType textBackground() { return of("text_background", null); }

    public static RenderType debugQuads() { return of("debug_quads", null); }

    public static RenderType entityCutout(Identifier texture) { return of("entity_cutout", texture); }

    public static RenderType entityCutoutNoCull(Identifier texture) { return of("entity_cutout_no_cull", texture); }

    public static RenderType entitySolid(Identifier texture) { return of("entity_solid", texture); }

    public static RenderType entityTranslucent(Identifier texture) { return of("entity_translucent", texture); }

    public static RenderType entityTranslucentEmissive(Identifier texture) { return of("entity_translucent_emissive", texture); }

    public static RenderType armorCutoutNoCull(Identifier texture) { return of("armor_cutout_no_cull", texture); }
}
