/*
 * Loads a Wavefront OBJ mesh from a client resource into flat per-face arrays and draws it as
 * quads through a VertexConsumer. load reads v, vt and f records and stores every face as four
 * corners: triangles repeat their last corner, and larger polygons are fanned into such triangles.
 * It then converts positions from model pixels to block units and computes one flat normal per
 * face. With the blockbench flag, input is rescaled and flipped, and each face's corner order is
 * reversed before that conversion. render emits four vertices per face, each carrying the face
 * normal transformed by the pose's normal matrix.
 */
package com.garrilin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class OutfitMesh {

    /**
     * Per face there are 12 position floats (four corners × xyz, in block units), 8 UV floats and
     * 3 normal floats; all three arrays are indexed by face in step.
     */
    private final float[] positions;
    private final float[] uvs;
    private final float[] normals;

    private OutfitMesh(float[] positions, float[] uvs, float[] normals) {
        this.positions = positions;
        this.uvs = uvs;
        this.normals = normals;
    }

    /**
     * The face count is derived from the normal array, which holds three floats per face.
     */
    public int faces() {
        return normals.length / 3;
    }

    public static OutfitMesh load(Identifier location) {
        return load(location, false);
    }

    public static OutfitMesh loadBlockbench(Identifier location) {
        return load(location, true);
    }

    /**
     * Face lists hold zero-based indices into vertices and texCoords. Only read failures are
     * wrapped in IllegalStateException; a malformed number or a missing token throws straight out
     * of this method.
     */
    private static OutfitMesh load(Identifier location, boolean blockbench) {
        List<float[]> vertices = new ArrayList<>();
        List<float[]> texCoords = new ArrayList<>();
        List<int[]> faceV = new ArrayList<>();
        List<int[]> faceT = new ArrayList<>();

        try (InputStream resource = Minecraft.getInstance().getResourceManager().open(location);
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(resource, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines starting exactly with '#' are treated as comments; unknown keywords
                // such as vn, o or usemtl fall to the empty default case.
                if (line.isEmpty() || line.charAt(0) == '#') {
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                switch (parts[0]) {
                    case "v" -> {
                        // With the blockbench flag, a y of 0 becomes 24 pixels and then, after the
                        // division by 16 below, 1.5 blocks, while x and z end up unchanged in
                        // blocks.
                        float x = Float.parseFloat(parts[1]);
                        float y = Float.parseFloat(parts[2]);
                        float z = Float.parseFloat(parts[3]);
                        // Blockbench exports in block units with Y pointing up; convert to model pixels.
                        vertices.add(blockbench ? new float[]{x * 16.0F, 24.0F - y * 16.0F, z * 16.0F} : new float[]{x, y, z});
                    }
                    case "vt" -> {
                        float u = Float.parseFloat(parts[1]);
                        float v = Float.parseFloat(parts[2]);
                        // With the blockbench flag, V is flipped to 1 − v.
                        texCoords.add(new float[]{u, blockbench ? 1.0F - v : v});
                    }
                    case "f" -> {
                        // Faces with fewer than three corners add nothing. A pentagon 1..5 becomes
                        // (1,2,3,3), (1,3,4,4) and (1,4,5,5).
                        int corners = parts.length - 1;
                        if (corners == 4) {
                            addFace(faceV, faceT, parts, 1, 2, 3, 4);
                        } else if (corners == 3) {
                            addFace(faceV, faceT, parts, 1, 2, 3, 3);
                        } else if (corners > 4) {
                            for (int i = 2; i < corners; i++) {
                                addFace(faceV, faceT, parts, 1, i, i + 1, i + 1);
                            }
                        }
                    }
                    default -> {
                    }
                }
            }
        } catch (IOException e) {
            // The cause is kept, and the message names the resource that failed.
            throw new IllegalStateException("could not read outfit mesh " + location, e);
        }

        // Negating Y mirrors the mesh, which flips its winding. Reversing each corner list
        // restores the source winding, so the cross-product normals below keep the same
        // orientation relative to the faces.
        if (blockbench) {
            faceV.forEach(OutfitMesh::reverse);
            faceT.forEach(OutfitMesh::reverse);
        }

        int count = faceV.size();
        float[] positions = new float[count * 12];
        float[] uvs = new float[count * 8];
        float[] normals = new float[count * 3];
        for (int f = 0; f < count; f++) {
            int[] vs = faceV.get(f);
            int[] ts = faceT.get(f);
            for (int c = 0; c < 4; c++) {
                // A vertex index out of range throws from vertices.get.
                float[] v = vertices.get(vs[c]);
                positions[f * 12 + c * 3] = v[0] / 16.0F;
                positions[f * 12 + c * 3 + 1] = v[1] / 16.0F;
                positions[f * 12 + c * 3 + 2] = v[2] / 16.0F;

                // A missing or out-of-range texture index falls back to UV (0, 0).
                float[] t = ts[c] < texCoords.size() ? texCoords.get(ts[c]) : new float[]{0, 0};
                uvs[f * 8 + c * 2] = t[0];
                uvs[f * 8 + c * 2 + 1] = t[1];
            }
            int a = f * 12;
            Vector3f edge1 = new Vector3f(positions[a + 3] - positions[a],
                    positions[a + 4] - positions[a + 1], positions[a + 5] - positions[a + 2]);
            Vector3f edge2 = new Vector3f(positions[a + 6] - positions[a],
                    positions[a + 7] - positions[a + 1], positions[a + 8] - positions[a + 2]);
            // The normal is edge(0→1) × edge(0→2), so a counter-clockwise first triangle gives a
            // normal facing the viewer. A face whose first three corners are degenerate falls back
            // to straight up, (0, 1, 0).
            Vector3f n = edge1.cross(edge2);
            if (n.lengthSquared() > 1.0E-9F) {
                n.normalize();
            } else {
                n.set(0, 1, 0);
            }
            normals[f * 3] = n.x;
            normals[f * 3 + 1] = n.y;
            normals[f * 3 + 2] = n.z;
        }
        return new OutfitMesh(positions, uvs, normals);
    }

    /**
     * Reverses the array in place by swapping from both ends toward the middle, so [a,b,c,d]
     * becomes [d,c,b,a].
     */
    private static void reverse(int[] corners) {
        int j = corners.length - 1;
        for (int i = 0; i < j; i++, j--) {
            int keep = corners[i];
            corners[i] = corners[j];
            corners[j] = keep;
        }
    }

    /**
     * Builds one four-corner face from the tokens at positions a..d of an f line. Each token is v,
     * v/vt or v/vt/vn; the vn part is ignored and a missing vt is treated as index 0. OBJ indices
     * are one-based, so one is subtracted.
     */
    private static void addFace(List<int[]> outV, List<int[]> outT, String[] parts,
                                int a, int b, int c, int d) {
        int[] vs = new int[4];
        int[] ts = new int[4];
        int[] pick = {a, b, c, d};
        for (int i = 0; i < 4; i++) {
            String[] bits = parts[pick[i]].split("/");
            vs[i] = Integer.parseInt(bits[0]) - 1;
            ts[i] = bits.length > 1 && !bits[1].isEmpty() ? Integer.parseInt(bits[1]) - 1 : 0;
        }
        outV.add(vs);
        outT.add(ts);
    }

    /**
     * Draws using the top entry of the pose stack.
     */
    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay,
                       float red, float green, float blue, float alpha) {
        render(pose.last(), consumer, light, overlay, red, green, blue, alpha);
    }

    public void render(PoseStack.Pose entry, VertexConsumer consumer, int light, int overlay,
                       float red, float green, float blue, float alpha) {
        Matrix4f matrix = entry.pose();
        Matrix3f normal = entry.normal();
        int count = normals.length / 3;
        Vector3f turned = new Vector3f();
        for (int f = 0; f < count; f++) {
            // There is one normal per face, transformed by the normal matrix, so all four corners
            // shade flat.
            turned.set(normals[f * 3], normals[f * 3 + 1], normals[f * 3 + 2]).mul(normal);
            float nx = turned.x, ny = turned.y, nz = turned.z;
            int p = f * 12;
            int t = f * 8;
            // Four vertices are emitted per face, matching a quad-based render type; triangles
            // arrive as quads with a repeated corner.
            for (int c = 0; c < 4; c++) {
                consumer.addVertex(matrix, positions[p + c * 3], positions[p + c * 3 + 1], positions[p + c * 3 + 2])
                        .setColor(red, green, blue, alpha)
                        .setUv(uvs[t + c * 2], uvs[t + c * 2 + 1])
                        .setOverlay(overlay)
                        .setLight(light)
                        .setNormal(nx, ny, nz);
            }
        }
    }
}
