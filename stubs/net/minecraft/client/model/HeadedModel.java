// Stand-in for Minecraft's net.minecraft.client.model.HeadedModel: a model with a head part.
package net.minecraft.client.model;

/**
 * Declares no getHead(), unlike Minecraft's HeadedModel.
 */
public interface HeadedModel {
}
