/*
 * Keeps the program's user-visible English texts as public static String fields on a subclass of
 * the Eclipse NLS message class, one field per message key. Each initializer is the default text,
 * and the fields are not final, so NLS.initializeMessages, when given this class and BASE_NAME,
 * can overwrite them reflectively with values from the properties bundle whose keys equal the
 * field names. Related fields share a stem and add suffixes such as _Description, _IconId and
 * _HelpURL, which puts an element type's label, longer description, icon identifier and help link
 * side by side. Callers read the fields directly, and a value may be null, empty, padded, HTML or
 * contain a placeholder.
 */
package de.brariro.toolkits.general.i18n;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS for its reflective loading support, which assigns values to public static String
 * fields of the class it is given. The fields must stay public, static and non-final for that: a
 * static final field cannot be reassigned through reflection, so it would keep its English default
 * in every locale. No instances are created and no methods are declared here, so every text is
 * reached as a static field.
 */
public class I18n extends NLS {
	/**
	 * Dotted bundle base name in the form NLS expects: the packages become folders and the last
	 * segment names the file, so it resolves to de/brariro/toolkits/general/i18n/i18n.properties,
	 * with locale variants such as i18n_de.properties looked up first. Nothing derives this string
	 * from the class, so moving the class or renaming the properties file needs a matching edit
	 * here.
	 */
	private static final String BASE_NAME = "de.brariro.toolkits.general.i18n.i18n";// $NON-NLS-1$

	/**
	 * Field names double as bundle keys, and NLS matches them by exact, case-sensitive name.
	 * Renaming a field therefore detaches it from its entry in every properties file, and a bundle
	 * entry whose key has no field of the same name assigns nothing. Keep the field name and the
	 * properties key identical when adding or renaming a text.
	 */
	public static String General_Action = "Action";
	public static String General_Active = "Active";
	public static String General_Add = "Add...";
	/**
	 * The leading space is part of the value, so whatever is concatenated in front gets a
	 * separator for free, e.g. "Cell" + General_AddAnnotation gives "Cell Add annotation".
	 * java.util.Properties drops leading whitespace from a value when loading, so a translated
	 * entry must write the space as "\ " to keep it.
	 */
	public static String General_AddAnnotation = " Add annotation";
	public static String General_AddBookmark = " Add bookmark";
	public static String General_AddTask = " Add task";
	public static String General_Alignment = "Alignment";
	public static String General_RecursiveChildren = "Recursive";
	public static String General_Annotation = " Annotation";
	public static String General_Any = "Any";
	public static String General_ApplyDefaultColor = "Apply default color";
	public static String General_Auto = "Auto";
	public static String General_Bad = "Bad";
	public static String General_Base = "Base";
	public static String General_Bookmark = " Bookmark";
	public static String General_Cancel = "Cancel";
	public static String General_Cancelled = "Cancelled";
	public static String General_Center = "Center";
	public static String General_CharSet = "Char Set";
	/**
	 * Same text as the label above; having a separate _Description key lets a translation give the
	 * longer description different wording without touching the label.
	 */
	public static String General_CharSet_Description = "Char Set";
	public static String General_Chart = "Chart";
	public static String General_Charts = "Charts";
	public static String General_Color = "Color";
	public static String General_Column = "Column";
	public static String General_Columns = "Columns";
	public static String General_Clear = "Clear";
	public static String General_Configuration = "Configuration";
	public static String General_Configurations = "Configurations";
	public static String General_Conflict = "Conflict";
	public static String General_ContentDetection = "Content detection";
	public static String General_Content = "Content";
	public static String General_Version = "Version";
	public static String General_VersionDescription = "Version";
	/**
	 * Null, not an empty string: any reader must test for null before calling a String method on
	 * it, or it throws NullPointerException. Compare General_Script_Help further down, which is ""
	 * and can be used directly.
	 */
	public static String General_VersionHelpURL = null;
	public static String General_Cursor = "Cursor";
	public static String General_Cursors = "Cursors";
	public static String General_DateFormat = "Date format";
	public static String General_Debug = "Debug";
	public static String General_Default = "Default";
	/**
	 * Leading space and parentheses make this a suffix: "Blue" + General_Default_ yields "Blue
	 * (Default)". The same leading-space rule applies here and in General__Dialog below, so a
	 * properties translation must escape the first space.
	 */
	public static String General_Default_ = " (Default)";
	public static String General_DefaultColor = "Default Color";
	public static String General_DefaultConfigurations = "Default Configurations";
	public static String General_Definition = "Definition";
	public static String General_Derived = "Derived";
	public static String General_Description = "Description";
	/**
	 * The value carries HTML line breaks, so it has to be shown in a widget that renders HTML; a
	 * plain-text label would show the tags literally. Translations must keep the tags in place and
	 * balanced.
	 */
	public static String General_Description_Description = "Describes the element.<br /> The description field allows to use simple formatting like bold, itallic, h2 and h3 using a WYSIWYG editor.<br /> The internal reresentation uses html formatting.";
	public static String General_Descriptor = "Descriptor";
	public static String General_Dialog = "Dialog";
	/**
	 * Suffix form of General_Dialog: "Settings" + General__Dialog gives "Settings Dialog". The
	 * double underscore separates this key from General_Dialog, which has no leading space.
	 */
	public static String General__Dialog = " Dialog";
	public static String General_Diff = "Diff";
	public static String General_Domain = "Domain";
	public static String General_Delta = "Delta";
	public static String General_Dotdotdot = "...";
	public static String General_EditInIdeEditor = "Open editor";
	public static String General_EditInIdeEditor_Description = "Open IDE editor";
	public static String General_Edit_Inplace = "Open in-place dialog";
	/**
	 * Ends with a space and is meant as a prefix: General_Edit_ + "Signal" yields "Edit Signal".
	 * Properties loading keeps trailing whitespace, but some editors strip it, which would glue
	 * the words together.
	 */
	public static String General_Edit_ = "Edit ";
	public static String General_Element = "Element";
	public static String General_Elements = "Elements";
	public static String General_Enable = "Enable";
	public static String General_EnableDescription = "Enable/Disable the element.";
	public static String General_Error = "Error";
	public static String General_Exclude = "Exclude";
	public static String General_Expression = "Expression";
	public static String General_Exception = "Exception";
	public static String General_Fair = "Fair";
	public static String General_Fatal = "Fatal";
	public static String General_FilePattern = " Resource Name Pattern";
	public static String General_Filter = "Filter";
	/**
	 * One HTML paragraph describing three ways the filter text is read: a plain fragment matched
	 * by containment, a regular expression, and a boolean expression over v. The inner quotes are
	 * single quotes, so the Java literal needs no escaping; keep the <p>, <br /> and <strong> tags
	 * balanced when editing.
	 */
	public static String General_FilterInfo = "<p><strong>Filter rows using a text fragment</strong><br /> abc: Show row if text contains 'abc'<br /><strong>Filter rows using a regular expression</strong><br /> ab[0-9]n? : ... if text matches 'abc0n', ...<br /><strong>Filter rows using an expression</strong><br /> v == 'text' || v > 5 : Show row if expression returns 'true'</p>";
	public static String General_Format = "Format";
	public static String General_From = "from";
	public static String General_Fit = "Fit";
	public static String General_Good = "Good";
	public static String General_General = "General";
	public static String General_Group = "Group";
	/**
	 * HTML text with a horizontal rule and a bulleted list of examples; the example names here
	 * ("Scripted") also appear in General_GroupOptions on the next lines.
	 */
	public static String General_GroupDescription = "Groups an element. <br /> Group names help to sort and identify an element. You can type any name.<br /> The text field offers options depending on your text input (e.g. space).<hr /> Examples:<ul><li>Scripted</li><li>My elements</li></ul>";
	/**
	 * One string holding three option names joined by '/'; this class does not split it, so any
	 * reader that needs the single names must split on the slash, and a translation must keep the
	 * same separator.
	 */
	public static String General_GroupOptions = "Scripted/System/Context";
	public static String General_Groups = "Groups";
	public static String General_Hexadecimal = "Hexadecimal";
	public static String General_Red = "Red";
	public static String General_Green = "Green";
	public static String General_Blue = "Blue";
	public static String General_Hue = "Hue";
	public static String General_Saturation = "Saturation";
	public static String General_Brightness = "Brightness";
	public static String General_Help = "Help";
	/**
	 * Ends with "<br /> " after the sentence, so text appended to it starts on a new line in an
	 * HTML view.
	 */
	public static String General_Help_Description = "Help Url for an element.  <br /> ";
	public static String General_Hide = "Hide";
	public static String General_Identifier = "Identifier";
	public static String General_Identifier_Description = "Identifies the element";
	public static String General_Icon = "Icon";
	/**
	 * Names the two icon sets whose prefixes the _IconId fields use: every icon id in this class
	 * starts with either codicon- or ri-, e.g. General_Commands_IconId = "ri-command-line". The
	 * description contains HTML anchors, a rule and a list, so it needs an HTML-capable display.
	 */
	public static String General_Icon_Description = "Adds an icon to the element.<br /> The icon is given as an text identifier. Currently 2 icon sets are used: <a href='https://microsoft.github.io/vscode-codicons/dist/codicon.html'>codicon</a> and <a href='https://remixicon.com/'>Remix Icon</a><br /> The text field offers options depending on your text input (e.g. file).<hr /> Examples:<ul><li>codicon-file-add</li><li>ri-copper-coin-fill</li></ul>";
	public static String General_NoIcon = "No icon selected - uses default";
	/**
	 * The replacement of ':', '/' and '?' that the text describes is only described here; this
	 * class stores the text and performs no replacement of its own.
	 */
	public static String General_NameofCell_Description = "Name of an element.</br> The name shall not contain the characters ':','/' and '?' (will be replaced with similar UTF characters).";
	public static String General_NamePattern = "Name pattern";
	public static String General_NativeBuild = "Native Build";
	public static String General_NativeBuild_Description = "Ptroperties to configure native compilation stuff ...";
	public static String General_Ignore = "Ignore";
	public static String General_Inherit = "Inherit";
	public static String General_Include = "Include";
	public static String General_Index = "Index";
	public static String General_Info = "Info";
	public static String General_Install = "Install";
	public static String General_Installable = "Installable";
	public static String General_InvalidNoOfInput = "Invalid no of inputs!";
	public static String General_ItemsSelected = "items selected";
	public static String General_Label = "Label";
	public static String General_Left = "Left";
	public static String General_Linux = "Linux";
	public static String General_Location = "Location";
	public static String General_Uri = "Uri";
	public static String General_MaxVersion = "Max Version";
	public static String General_Message = "Message";
	public static String General_MinVersion = "Min Version";
	public static String General_Mode = "Mode";
	public static String General_Name = "Name";
	public static String General_Name_Description = "Name of an element.";
	public static String General_No = "No";
	public static String General_NoInput = "No Input!";
	public static String General_Bundles3rdParty = "Bundles/ 3rd Party content";
	public static String General_EndUserLicense = "End User License";
	public static String General_NoLicense = "No valid License!";
	public static String General_Key = "Key";
	public static String General_Readme = "Readme";
	public static String General_Changelog = "Changelog";
	public static String General_None = "None";
	public static String General_Normal = "Normal";
	public static String General_Object = "Object";
	public static String General_OpenPreferences = "Open Preferences...";
	public static String General_Options = "Options";
	public static String General_Osx = "OSX";
	public static String General_Offset = "Offset";
	public static String General_Zoom = "Zoom";
	public static String General_Property = "Property";
	public static String General_Properties = "Properties";
	public static String General_Properties_Description = "Properties";
	/**
	 * Spelled _HelpUrl, while most help links further down use _HelpURL; because NLS matches names
	 * case-sensitively, a properties entry must use exactly this spelling to reach this field.
	 * Like General_VersionHelpURL it is null by default.
	 */
	public static String General_Properties_HelpUrl = null;
	public static String General_DefaultProperties = "Default Properties";
	public static String General_DefaultProperties_Description = "Properties";
	public static String General_DefaultProperties_HelpUrl = null;
	public static String General_Parts = "Parts";
	public static String General_Path = "Path";
	public static String General_Pattern = "Pattern";
	public static String General_Plus = "+";
	public static String General_Port = "Port";
	public static String General_Ports = "Ports";
	public static String General_Position = "Position";
	public static String General_Duration = "Duration";
	public static String General_Preferences = "Preferences";
	public static String General_Preferred = "Preferred";
	public static String General_Priority = "Priority";
	public static String General_Progress = "Progress";
	public static String General_Proxies = "Proxies";
	public static String General_Proxy = "Proxy";
	public static String General_Range = "Range";
	public static String General_Raw = "Raw";
	public static String General_Reader = "Reader";
	public static String General_Release = "Release";
	public static String General_Writer = "Writer";
	public static String General_Regular = "Regular";
	public static String General_RegularExpression = "Regular Expression";
	public static String General_Resource = "Resource";
	public static String General_Resources = "Resources";
	public static String General_Reverse = "Reverse";
	public static String General_Right = "Right";
	public static String General_Run = "Run";
	public static String General_StackTrace = "StackTrace";
	public static String General_StackTrace_Description = "StackTrace";
	public static String General_Script = "Script";
	public static String General_Script_Description = "Script";
	/**
	 * Empty string rather than null, so string operations on it succeed and yield nothing; compare
	 * the null _HelpURL fields, which need a null check.
	 */
	public static String General_Script_Help = "";
	public static String General_ScriptProperties = "Script Properties";
	public static String General_ScriptProperties_Description = "Script properties let you customize how the scripts are executed. ";
	/**
	 * Despite the _Help suffix this holds a title text, not a link, unlike the _HelpURL fields;
	 * readers should not treat _Help and _HelpURL values the same way.
	 */
	public static String General_ScriptProperties_Help = "About Scripting Properties";
	public static String General_JavaClass = "Class";
	public static String General_JavaClass_Description = "Class";
	public static String General_JavaClass_Help = "";
	public static String General_JavaClassBundle = "Bundle";
	public static String General_JavaClassBundle_Description = "Bundle";
	public static String General_JavaClassBundle_Help = "";
	public static String General_Search = "Search";
	public static String General_Searches = "Searches";
	public static String General_Severity = "Severity";
	public static String General_JavaImplementation = "Java Implementation";
	public static String General_JavaImplementation_Description = "Script";
	public static String General_JavaImplementation_Help = "";
	public static String General_Tags = "Tags";
	public static String General_Tags_Description = "Tags are metadata labels that provide additional context or categorization for elements such as signals. They help describe the purpose, state, or characteristics, and can be used for filtering, searching, or grouping.";
	public static String General_Fetch = "Fetch";
	public static String General_Fetch_Description = "Fetch from reporsitory";
	public static String General_Propose = "Propose";
	public static String General_Propose_Description = "Propose Change";
	public static String General_Server = "Server";
	public static String General_Show = "Show";
	public static String General_ShowIn = "Show in ";
	public static String General_Visible = "Visible";
	public static String General_Hidden = "Hidden";
	public static String General_Conditional = "Conditional";
	public static String General_ShowBackground = "Show background";
	public static String General_ShowLogOutput = "Show log output";
	public static String General_Signal = "Signal";
	public static String General_Signals = "Signals";
	public static String General_Socket = "Socket";
	public static String General_Source = "Source";
	/**
	 * Two trailing spaces are part of the value and pad the label; trimming them, or an editor
	 * stripping trailing whitespace in a properties file, changes the spacing of whatever follows.
	 */
	public static String General_SourceIndex = "Source index  ";
	public static String General_Success = "Success";
	public static String General_Synchronisation = "Synchronisation";
	public static String General_Style = "Style";
	public static String General_Tag = "Tag";
	public static String General_Tagged = "Tagged";
	public static String General_Take = "Take";
	public static String General_Task = "Task";
	public static String General_Test = "Test";
	public static String General_Timeout = "Timeout";
	public static String General_TimeoutKilled = "Timeout (Killed)";
	/**
	 * The unit is part of the label itself, so a translation must keep "[ms]" for the label to
	 * keep stating milliseconds.
	 */
	public static String General_TimeoutMs = "Timeout[ms]";
	public static String General_To = "to";
	public static String General_Trace = "Trace";
	public static String General_Type = "Type";
	public static String General_Undefined = "Undefined";
	public static String General_Uninstall = "Uninstall";
	public static String General_Unknown = "Unknown";
	public static String General_UnknownElement = "Unknown element!";
	public static String General_Update = "Update";
	public static String General_Updates = "Updates";
	public static String General_UseFixedSizeFont = "Use fixed size font";
	public static String General_Valid = "Valid";
	public static String General_Invalid = "Invalid";
	public static String General_Accepted = "Accepted";
	public static String General_NotAccepted = "Not Accepted";
	public static String General_Value = "Value";
	public static String General_Variable = "Variable";
	public static String General_View = "View";
	public static String General_Views = "Views";
	public static String General_Visualisation = "Visualisation";
	public static String General_Visualize = "Visualize";
	public static String General_Warning = "Warning";
	public static String General_Weak = "Weak";
	public static String General_Win32 = "Win32";
	public static String General_Wrap = "Wrap";
	public static String General_Yes = "Yes";
	/**
	 * A bare colon used as a separator: "Name" + General__ gives "Name:". Keeping it as a key lets
	 * a locale that puts a space before the colon change it in the bundle alone.
	 */
	public static String General__ = ":";

	/**
	 * From here on, groups of fields describe element types: a label, then where present a
	 * _Description, an _IconId naming an icon from the two sets above and a _HelpURL. The stems
	 * must match exactly across the suffixes for the pieces of one element type to line up.
	 */
	public static String General_Serializers = "Serializers";
	public static String General_Serializers_Description = "A set of available serializers. Serializers are functional blocks for reading and writing external content in various formats, enabling data import/export and integration with external tools.";
	public static String General_Serializers_IconId = "ri-download-2-line";
	/**
	 * Help links are relative and start with the literal token ${APP}; no code here replaces it,
	 * so a reader has to substitute it before opening the link. The part after '#' is a URL
	 * fragment, e.g. "12_preferences#serializers" points to the serializers section of that page.
	 */
	public static String General_Serializers_HelpURL = "${APP}-manual/12_preferences#serializers";
	public static String General_Serializer = "Serializer";
	public static String General_Serializer_Description = "A functional block for reading and writing external content in various formats. Serializers enable data import/export and integration with external tools.";
	public static String General_Serializer_HelpURL = "${APP}-manual/11_functional-blocks#serializer";
	public static String General_Serializer_Reader = "Reader";
	public static String General_Serializer_Reader_Description = "A serializer configured for reading/importing data from external sources such as files, streams, or devices.";
	/**
	 * Same icon id as the serializers collection above ("ri-download-2-line"), while the writer
	 * below uses "ri-upload-2-line", giving reading and writing opposite arrows.
	 */
	public static String General_Serializer_Reader_IconId = "ri-download-2-line";
	public static String General_Serializer_Reader_HelpURL = "${APP}-manual/11_functional-blocks#reader";
	public static String General_Serializer_Writer = "Writer";
	public static String General_Serializer_Writer_Description = "A serializer configured for writing/exporting data to external destinations such as files, streams, or devices.";
	public static String General_Serializer_Writer_IconId = "ri-upload-2-line";
	public static String General_Serializer_Writer_HelpURL = "${APP}-manual/11_functional-blocks#writer";
	public static String General_SerializerConfigurations = "Serializer Configurations";
	public static String General_SerializerConfigurations_Description = "A collection of user-defined or default configurations for serializers, allowing customization for specific formats or workflows.";
	public static String General_SerializerConfigurations_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_SerializerConfiguration = "Serializer Configuration";
	public static String General_SerializerConfiguration_Description = "A specific set of properties and settings for a serializer, defining how data is read or written.";
	public static String General_SerializerConfiguration_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_DefaultSerializerConfiguration = "Default Serializer Configuration";
	public static String General_DefaultSerializerConfiguration_Description = "The default configuration used by a serializer when no user configuration is selected.";
	public static String General_DefaultSerializerConfiguration_IconId = "ri-list-settings-line";
	public static String General_DefaultSerializerConfiguration_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	/**
	 * The word 'default' is wrapped in single quotes inside the text. Translators should keep it
	 * literal, since it names a configuration rather than being ordinary prose.
	 */
	public static String General_Serializer_NoSerializer = "No serializer selected - uses 'default'";
	public static String General_SerializerConfigurations_NoConfig = "No configuration selected";
	public static String General_Serializer_Import = "Import";
	public static String General_Serializer_Export = "Export";
	public static String General_Serializer_Load = "Load";
	public static String General_Serializer_Save = "Save";
	/**
	 * Ends with "for " so a resource name can be appended: General_Serializer_NoWriterFound +
	 * "data.vcd" yields "No applicable writer was found for data.vcd". The _Description field that
	 * follows gives the longer hint for the same case.
	 */
	public static String General_Serializer_NoWriterFound = "No applicable writer was found for ";
	public static String General_Serializer_NoWriterFound_Description = "Please check the serializer preferences for an applicable writer.";
	public static String General_Serializer_NoReaderFound = "No applicable reader was found for ";
	public static String General_Serializer_NoReaderFound_Description = "Please check the serializer preferences for an applicable reader.";
	public static String General_SerializerFormatType = "Format type";
	public static String General_SerializerFormatType_Description = "Describes the data format of a file or resource";
	public static String General_SerializerCellType = "Cell type";
	public static String General_SerializerCellType_Description = "Describes the data type";
	public static String General_SerializerNamePattern = "Name pattern";
	/**
	 * In Java source "\\.vcd$" is the escape for one backslash, so the stored text reads \.vcd$
	 * and the comma-separated example \.vcd$,\.VCD$ holds two patterns. Properties.load also
	 * treats a backslash as an escape, so a translated entry needs the backslashes doubled in the
	 * same way.
	 */
	public static String General_SerializerNamePattern_Description = "The name pattern allows to select a serializer for a given input or output name (file name or any other resource).<br/> The name pattern may be just a text (matches when the text is included in the name, e.g.: 'myfile') or a regular expression (matches if the regular expression can be found in the name, e.g.: '\\.vcd$'). The name pattern may contain multiple pattern seperated by commas.<hr /> Examples:<ul><li>myfile</li><li>\\.vcd$</li><li>\\.vcd$,\\.VCD$</li></ul>";
	public static String Serializer_XmlReader = "Generic XML Reader";
	public static String Serializer_XmlReader_Description = "A generic reader for importing XML-based content, including configuration files and application content.";
	public static String Serializer_XmlReader_HelpURL = "${APP}-reference/13_xml-serializer";
	public static String Serializer_XmlWriter = "Generic XML Writer";
	public static String Serializer_XmlWriter_Description = "A generic writer for exporting data and configurations to XML format.";
	public static String Serializer_XmlWriter_HelpURL = "${APP}-reference/13_xml-serializer";
	public static String Serializer_ZmlReader = "Generic Compressed XML Reader";
	/**
	 * Named ZmlReaderDescription with no underscore before Description, unlike the XML reader's
	 * _Description field; a bundle entry must use this exact name to reach it. The same holds for
	 * Serializer_ZmlWriterDescription below.
	 */
	public static String Serializer_ZmlReaderDescription = "A reader for importing compressed XML-based content (e.g., .zml files) for efficient storage and transfer.";
	public static String Serializer_ZmlReader_HelpURL = "${APP}-reference/13_xml-serializer";
	public static String Serializer_ZmlWriter = "Generic Compressed XML Writer";
	public static String Serializer_ZmlWriterDescription = "A writer for exporting data and configurations to compressed XML format.";
	public static String Serializer_ZmlWriter_HelpURL = "${APP}-reference/13_xml-serializer";
	public static String Serializer_JavaSerializer = "Java Serializer";
	public static String Serializer_JavaSerializer_Description = "A functional block for reading and writing external content in various formats using Java. The Java integration type enables developers to implement a serializer as a single Java class directly within the environment. This approach allows for rapid development, testing, and debugging of new serializers without the need for a separate development environment or build process. Java-based serializers can be used for advanced customization or prototyping.";
	public static String Serializer_JavaSerializer_IconId = "codicon-code";
	/**
	 * No help link for the Java serializer: null, so a help action reading it must check for null
	 * before building a link.
	 */
	public static String Serializer_JavaSerializer_HelpURL = null;
	public static String Serializer_JavaSerializerConfiguration = "Java Serializer Configuration";
	public static String Serializer_JavaSerializerConfiguration_Description = "A specific set of properties and settings for a Java serializer, defining how data is read or written.";
	public static String Serializer_JavaSerializerConfiguration_IconId = "ri-list-settings-line";
	public static String Serializer_JavaSerializerConfiguration_HelpURL = null;
	public static String Serializer_ScriptedCellReader = "Scripted Cell Reader";
	/**
	 * Empty descriptions for the scripted reader and writer: readers get "" rather than null, so a
	 * tooltip or HTML view built from them shows nothing but does not fail.
	 */
	public static String Serializer_ScriptedCellReader_Description = "";
	public static String Serializer_ScriptedCellReader_IconId = "codicon-code";
	public static String Serializer_ScriptedCellReader_HelpURL = null;
	public static String Serializer_ScriptedCellReaderConfiguration = "Scripted Reader Configuration";
	public static String Serializer_ScriptedCellReaderConfiguration_Description = "";
	public static String Serializer_ScriptedCellReaderConfiguration_IconId = "ri-list-settings-line";
	public static String Serializer_ScriptedCellWriter = "Scripted Cell Writer";
	public static String Serializer_ScriptedCellWriter_Description = "";
	public static String Serializer_ScriptedCellWriter_IconId = "codicon-code";
	public static String Serializer_ScriptedCellWriter_HelpURL = null;
	public static String Serializer_ScriptedCellWriterConfiguration = "Scripted Writer Configuration";
	public static String Serializer_ScriptedCellWriterConfiguration_Description = "";
	public static String Serializer_ScriptedCellWriterConfiguration_IconId = "ri-list-settings-line";

	/**
	 * The producer group follows the same stem pattern as the serializers, and its collection icon
	 * is the same "ri-download-2-line" used by General_Serializers_IconId.
	 */
	public static String General_CellProducers = "Producers";
	public static String General_CellProducers_Description = "A set of available content producers. Producers are functional blocks for generating or transforming content, such as signals or records, from existing data or rules. Producers can automate data creation, transformation, or enrichment, similar to how serializers handle import/export.";
	public static String General_CellProducers_IconId = "ri-download-2-line";
	public static String General_CellProducers_HelpURL = "${APP}-manual/12_preferences#producers";
	public static String General_CellProducer = "Content Producer";
	public static String General_CellProducer_Description = "A functional block for generating or transforming content. Producers can act as readers (generating new data from sources) or writers (outputting or transforming data for further use). Like serializers, producers can be configured and reused for different workflows.";
	/**
	 * Producers have separate reader and writer icon ids instead of one _IconId, reusing the
	 * serializer reader and writer icons, so a producer used either way gets the same arrow as a
	 * serializer of that direction.
	 */
	public static String General_CellProducer_Reader_IconId = "ri-download-2-line";
	public static String General_CellProducer_Writer_IconId = "ri-upload-2-line";
	public static String General_CellProducer_HelpURL = "${APP}-manual/11_functional-blocks#producer";
	public static String General_CellProducerConfigurations = "Producer Configurations";
	public static String General_CellProducerConfigurations_Description = "A collection of user-defined or default configurations for producers, allowing customization for specific data generation or transformation tasks. Configurations work like those for serializers: you can save, reuse, and share them.";
	public static String General_CellProducerConfigurations_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_CellProducerConfiguration = "Producer Configuration";
	public static String General_CellProducerConfiguration_Description = "A specific set of properties and settings for a producer, defining how data is generated or transformed. Producer configurations can be selected or edited in the Preferences dialog, just like serializer configurations.";
	public static String General_CellProducerConfiguration_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_DefaultCellProducerConfiguration = "Default Producer Configuration";
	public static String General_DefaultCellProducerConfiguration_Description = "The default configuration used by a producer when no user configuration is selected. This works the same way as for serializers, providing a fallback setup.";
	public static String General_DefaultCellProducerConfiguration_IconId = "ri-list-settings-line";
	public static String General_DefaultCellProducerConfiguration_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_CellProducerCellType = "Cell type";
	public static String General_CellProducerCellType_Description = "Describes the data type";
	public static String General_CellProducer_Sources = "Sources";
	/**
	 * A second label for the same sources list; the shorter General_CellProducer_Sources is kept
	 * beside it, so both keys need translating.
	 */
	public static String General_CellProducer_SourcesN = "Sources (in0..)";
	public static String General_CellProducer_NoProducer = "No producer selected";
	public static String General_CellProducerConfiguration_NoConfig = "No configuration selected";
	public static String General_CellProducerMessage = "Message";
	public static String General_CellProducerMessage_Description = "A message or note related to a producer, such as status, warnings, or results.";
	public static String General_CellProducerMessage_IconId = "ri-message-3-line";
	public static String General_CellProducerMessage_HelpURL = "${APP}-manual/11_functional-blocks#producer";

	public static String CellProducer_Java = "Java Producer";
	public static String CellProducer_Java_Description = "A functional block for generating or transforming content using Java. The Java integration type enables developers to implement a producer as a single Java class directly within the environment. This allows for rapid development, testing, and debugging of new producers without a separate development environment or build process. Java-based producers can be used for advanced customization or prototyping.";
	public static String CellProducer_Java_IconId = "codicon-code";
	public static String CellProducer_Java_HelpURL = null;
	public static String CellProducer_JavaConfiguration = "Java Producer Configuration";
	public static String CellProducer_JavaConfiguration_Description = "A specific set of properties and settings for a Java producer, defining how content is generated or transformed.";
	public static String CellProducer_JavaConfiguration_IconId = "ri-list-settings-line";
	public static String CellProducer_JavaConfiguration_HelpURL = null;
	public static String General_ScriptedCellProducer = "Scripted Content Producer";
	public static String General_ScriptedCellProducer_Description = "";
	public static String General_ScriptedCellProducer_IconId = "codicon-code";
	public static String General_ScriptedCellProducer_HelpURL = null;
	public static String General_ScriptedCellProducerConfiguration = "Scripted Content Producer Configuration";
	public static String General_ScriptedCellProducerConfiguration_Description = "";
	public static String General_ScriptedCellProducerConfiguration_IconId = "ri-list-settings-line";

	public static String General_CellAdaptors = "Adaptors";
	public static String General_CellAdaptors_Description = "A set of available adaptors. Adaptors are functional blocks that connect to external systems, hardware, or data sources, enabling seamless data acquisition and integration. Like producers and serializers, adaptors can be configured and reused for different workflows.";
	/**
	 * The adaptor collection uses a codicon icon while a single adaptor below uses
	 * "ri-download-2-line", so the collection and its entries show different icons.
	 */
	public static String General_CellAdaptors_IconId = "codicon-debug-disconnect";
	public static String General_CellAdaptors_HelpURL = "${APP}-manual/12_preferences#adaptors";
	public static String General_CellAdaptor = "Adaptor";
	public static String General_CellAdaptor_Description = "A functional block for connecting to external systems or data sources. Adaptors can be configured to interface with hardware devices, TCP/serial ports, or libraries. They are essential for integrating into test benches, lab setups, or real-time monitoring environments.";
	public static String General_CellAdaptor_IconId = "ri-download-2-line";
	public static String General_CellAdaptor_HelpURL = "${APP}-manual/11_functional-blocks#adaptor";
	public static String General_CellAdaptorConfigurations = "Adaptor Configurations";
	public static String General_CellAdaptorConfigurations_Description = "A collection of user-defined or default configurations for adaptors, allowing customization for specific hardware or data source connections. Configurations work like those for producers and serializers: you can save, reuse, and share them.";
	public static String General_CellAdaptorConfigurations_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_CellAdaptorConfiguration = "Adaptor Configuration";
	public static String General_CellAdaptorConfiguration_Description = "A specific set of properties and settings for an adaptor, defining how it connects to and interacts with external systems. Adaptor configurations can be selected or edited in the Preferences dialog, just like producer and serializer configurations.";
	public static String General_CellAdaptorConfiguration_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_DefaultCellAdaptorConfiguration = "Default Adaptor Configuration";
	public static String General_DefaultCellAdaptorConfiguration_Description = "The default configuration used by an adaptor when no user configuration is selected. This works the same way as for producers and serializers, providing a fallback setup.";
	public static String General_DefaultCellAdaptorConfiguration_IconId = "ri-list-settings-line";
	public static String General_DefaultCellAdaptorConfiguration_HelpURL = "${APP}-manual/11_functional-blocks#user-configurations";
	public static String General_CellAdaptorCellType = "Cell type";
	public static String General_CellAdaptorCellType_Description = "Describes the data type";
	public static String General_CellAdaptor_NoAdaptor = "No Adaptor selected";
	public static String General_CellAdaptorConfiguration_NoConfig = "No configuration selected";
	public static String CellAdaptor_Java = "Java Adaptor";
	public static String CellAdaptor_Java_Description = "A functional block for connecting to external systems or data sources using Java. The Java integration type enables developers to implement an adaptor as a single Java class directly within the environment. This allows for rapid development, testing, and debugging of new adaptors without a separate development environment or build process. Java-based adaptors can be used for advanced customization or prototyping.";
	public static String CellAdaptor_Java_IconId = "codicon-code";
	public static String CellAdaptor_Java_HelpURL = null;
	public static String CellAdaptor_JavaConfiguration = "Java Adaptor Configuration";
	public static String CellAdaptor_JavaConfiguration_Description = "A specific set of properties and settings for a Java adaptor, defining how it connects to and interacts with external systems.";
	public static String CellAdaptor_JavaConfiguration_IconId = "ri-list-settings-line";
	public static String CellAdaptor_JavaConfiguration_HelpURL = null;
	public static String General_ScriptedCellPort = "Scripted Content Adaptor";
	public static String General_ScriptedCellPort_Description = "";
	public static String General_ScriptedCellPort_IconId = "codicon-code";
	public static String General_ScriptedCellPort_HelpURL = null;
	public static String General_ScriptedCellPortConfiguration = "Scripted Content Port Configuration";
	public static String General_ScriptedCellPortConfiguration_Description = "";
	public static String General_ScriptedCellPortConfiguration_IconId = "ri-list-settings-line";

	public static String General_Templates = "Templates";
	public static String General_Templates_Description = "Templates";
	public static String General_Templates_IconId = "ri-unsplash-fill";
	public static String General_Templates_HelpURL = null;
	public static String General_Template = "Template";

	/**
	 * Labels for native build settings; each _Description repeats its label, so a tooltip shows
	 * the same words until a translation sets a longer text.
	 */
	public static String Natives_IncludePath = "Include Path";
	public static String Natives_IncludePath_Description = "Include Path";
	public static String Natives_LibraryPath = "Library Path";
	public static String Natives_LibraryPath_Description = "Library Path";
	/**
	 * The label text itself carries an example compiler flag, and Natives_AddLibs carries an
	 * example linker flag; translations should keep those examples unchanged.
	 */
	public static String Natives_AddFlags = "Add. Flags (e.g. -DRT)";
	public static String Natives_AddFlags_Description = "Add. Flags (e.g. -DRT)";
	public static String Natives_AddLibs = "Add. Libs (e.g. -lrt)";
	public static String Natives_AddLibs_Description = "Add. Libs (e.g. -lrt)";
	public static String Natives_MakeTarget = "Make Target";
	public static String Natives_MakeTarget_Description = "Make Target";
	public static String Natives_MakeCmd = "Make Command";
	public static String Natives_MakeCmd_Description = "Make Command";
	public static String Natives_Bundle = "Bundle";
	public static String Natives_Bundle_Description = "Bundle";
	public static String Natives_Path = "Path";
	public static String Natives_Path_Description = "Path";
	public static String Natives_Name = "Name";
	public static String Natives_Name_Description = "Name";
	public static String Natives_Makefile = "Makefile";
	public static String Natives_Makefile_Description = "Makefile";
	public static String Natives_MainFile = "Main file";
	public static String Natives_MainFile_Description = "Main file";
	/**
	 * One long sentence shown when running make fails; it points the user to a section of the
	 * manual by name, so the section title in the text must be updated along with the manual.
	 */
	public static String Natives_CouldNotExecuteMake = "Could not execute the make command on your platform. Please check the availability of the required development tools (see Manual A08 Native Extensions)!";
	public static String Natives_EditExtension = "Edit Extension";
	public static String Natives_EditMakefile = "Edit Makefile";
	public static String Natives_FluxScriptException = "Flux script exception";
	public static String Natives_Make = "Make";
	public static String Natives_Open_Native = "Configure and compile native extension";
	public static String Natives_PerformMake = "Perform Make";

	/**
	 * Command and menu elements repeat the stem pattern, with null help links throughout; the
	 * _Description values of the menu entries hold key-style text such as General_Menu, which is
	 * what a reader gets back as the description.
	 */
	public static String General_Commands = "Commands";
	public static String General_Commands_Description = "Commands";
	public static String General_Commands_IconId = "ri-command-line";
	public static String General_Commands_HelpURL = null;
	public static String General_Command = "Command";
	public static String General_Command_Description = "Command";
	public static String General_Command_IconId = "ri-command-line";
	public static String General_Command_HelpURL = null;
	public static String General_Command_Menu = "Menu";
	public static String General_Command_Menu_Description = "General_Menu";
	public static String General_Command_Menu_IconId = "ri-menu-line";
	public static String General_Command_Menu_HelpURL = null;
	public static String General_Command_MenuContribution = "Menu Contribution";
	public static String General_Command_MenuContribution_Description = "General_MenuContribution";
	public static String General_Command_MenuContribution_IconId = "ri-menu-add-line";
	public static String General_Command_MenuContribution_HelpURL = null;
	public static String General_Command_StaticMenuItem = "Static Menu Item";
	public static String General_Command_StaticMenuItem_Description = "General_StaticMenuItem";
	public static String General_Command_StaticMenuItem_IconId = "ri-menu-fold-line";
	public static String General_Command_StaticMenuItem_HelpURL = null;
	public static String General_Command_DynamicMenuItems = "Dynamic Menu Items";
	public static String General_Command_DynamicMenuItems_Description = "General_DynamicMenuItems";
	public static String General_Command_DynamicMenuItems_IconId = "ri-menu-fold-3-line";
	public static String General_Command_DynamicMenuItems_HelpURL = null;
	public static String General_Command_MenuSeparator = "Menu Separator";
	public static String General_Command_MenuSeparator_Description = "General_MenuSeparator";
	public static String General_Command_MenuSeparator_IconId = "ri-menu-3-line";
	public static String General_Command_MenuSeparator_HelpURL = null;
	public static String General_Command_Bindings = "Bindings";
	public static String General_Command_Bindings_Description = "General_Bindings";
	public static String General_Command_Bindings_IconId = "ri-text-snippet";
	public static String General_Command_Bindings_HelpURL = null;
	public static String General_Command_Binding = "Binding";
	public static String General_Command_Binding_Description = "General_Binding";
	public static String General_Command_Binding_IconId = "ri-text-snippet";
	public static String General_Command_Binding_HelpURL = null;

	public static String General_Store = "Store";
	public static String General_Store_Description = "Store";
	public static String General_Discard = "Discard";
	public static String General_Discard_Description = "Discard";
	public static String General_Preferences_Reload = "Reload";
	public static String General_Preferences_Reload_Description = "Reset";
	/**
	 * The two _Question texts are the prompt lines for reload and reset and are equal by default;
	 * separate keys let a translation word the two prompts differently without changing code.
	 */
	public static String General_Preferences_Reload_Question = "Are you sure";
	public static String General_Preferences_Reset = "Reset";
	public static String General_Preferences_Reset_Description = "Reset";
	public static String General_Preferences_Reset_Question = "Are you sure";

	public static String License_Licenses = "Licenses";
	public static String License_Licenses_Description = "Part";
	public static String License_Licenses_IconId = "ri-folder-keyhole-line";
	public static String License_Licenses_HelpURL = null;
	public static String License_KeyLicense = "Key License";
	public static String License_KeyLicense_Description = "Part";
	public static String License_KeyLicense_IconId = "ri-key-fill";
	public static String License_KeyLicense_HelpURL = null;

	public static String License_Certificate = "Certificate";
	public static String License_Certificate_Description = "Certificate";
	/**
	 * The "\n" escapes split this into five lines, and the value starts with a space. A properties
	 * translation can use the same \n escapes, but must write the first space as "\ " because
	 * Properties.load drops leading whitespace.
	 */
	public static String LicensePage_Comments = " The license preference page allows you to manage your license keys.\nIf you've received a license key, you can enter this key in the field 'User key'.\nNon-commercial user may request a free Base or Analyse license key.\nCommercial user may request a free Essentials license key,\na 90 day test license or may request a quote for a commercial license.";
	public static String License_Company = "Company";
	/**
	 * Trailing spaces pad this label so it lines up with others; License_SerialNumber below is
	 * padded the same way, and trimming either changes the layout of what follows.
	 */
	public static String License_KeySource = "Key Source       ";
	public static String License_LicenseServer = "License Server";
	public static String License_Licensee = "Licensee";
	public static String License_Prio = "Priority";
	public static String License_Properties = "Properties";
	public static String License_PropertiesRequired = "Requires";
	public static String License_SerialNumber = "Serial Number      ";
	public static String License_Usage = "Usage";
	public static String License_UserKey = "User key";
	public static String License_ValidDate = "Valid (Date)";
	public static String License_ValidVersion = "Valid (Version)";
	public static String License_AcceptLicense = "Accept License";
	public static String License_Type = "Type";
	public static String License_License = "License";
	public static String License_Repository = "Repository";
	public static String License_Files = "Files";
	public static String License_Email = "Support Email";
	public static String License_NoValidLicense = "No valid license";
	/**
	 * Uses a %s placeholder, which String.format fills, e.g.
	 * String.format(License_NoValidLicense_Description, "Base") gives "No valid license for Base.
	 * Please check your license key and certificate." NLS.bind only substitutes {0}-style
	 * arguments, so passed through it the %s would stay literal.
	 */
	public static String License_NoValidLicense_Description = "No valid license for %s. Please check your license key and certificate.";
}
