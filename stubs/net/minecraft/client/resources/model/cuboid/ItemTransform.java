// Stand-in for Minecraft's net.minecraft.client.resources.model.cuboid.ItemTransform: an item's display rotation, translation and scale, applied to a pose.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) return;
        float rx = rotation.x(), ry = rotation.y(), rz = rotation.z();
        float tx = translation.x();
        if (leftHand) {
            tx = -tx;
            ry = -ry;
            rz = -rz;
        }
        float d = (float) (Math.PI / 180.0);
        Quaternionf turn = new Quaternionf().rotationXYZ(rx * d, ry * d, rz * d);
        pose.pose().translate(tx, translation.y(), translation.z()).rotate(turn).scale(scale.x(), scale.y(), scale.z());
        pose.normal().rotate(turn);
        if (scale.x() != scale.y() || scale.y() != scale.z()) {
            pose.normal().scale(1.0F / scale.x(), 1.0F / scale.y(), 1.0F / scale.z());
        }
    }
}
