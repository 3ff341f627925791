// Stand-in for NeoForge's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: posted once the client's registrations are done.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Unlike NeoForge's event, this offers no enqueueWork.
 */
public class FMLClientSetupEvent extends Event implements IModBusEvent {
}
