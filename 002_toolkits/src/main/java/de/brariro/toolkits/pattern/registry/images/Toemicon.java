/*
 * Holds a fixed public array of "ti-signal-" image identifier strings for lookup.
 */
package de.brariro.toolkits.pattern.registry.images;

/**
 * Lookup values for Toem images.
 * 
 *
 */
public class Toemicon {
  /**
   * Fourteen entries, one per signal kind; array kinds are listed as separate "-array" entries.
   */
  public static String[] all = new String[] { "ti-signal-any", "ti-signal-binary", "ti-signal-event-array",  "ti-signal-event", "ti-signal-float-array",
      "ti-signal-float", "ti-signal-integer-array",  "ti-signal-integer", "ti-signal-logic-vector",  "ti-signal-logic", "ti-signal-proxy",  "ti-signal-struct",
      "ti-signal-text-array",  "ti-signal-text"  };
}
