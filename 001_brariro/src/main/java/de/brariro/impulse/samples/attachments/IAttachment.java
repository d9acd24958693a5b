package de.brariro.impulse.samples.attachments;

import de.brariro.toolkits.pattern.json.IJsonBase;

/**
 * Information attached to a sample; it travels to the client as JSON.
 */
public interface IAttachment extends IJsonBase {

}
