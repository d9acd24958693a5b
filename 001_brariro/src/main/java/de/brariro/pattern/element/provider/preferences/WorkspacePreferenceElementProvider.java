/*
 * Preference provider built with id "prefs" and prefix argument "ws"; it adds nothing else.
 */
package de.brariro.pattern.element.provider.preferences;

public class WorkspacePreferenceElementProvider extends AbstractPreferenceElementProvider
{

	public WorkspacePreferenceElementProvider()
	{
		super( "prefs", "ws" );
	}

}
