// Stand-in for NeoForge's net.neoforged.neoforge.client.event.FrameGraphSetupEvent: posted while a frame's passes are set up.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class FrameGraphSetupEvent extends Event {
}
