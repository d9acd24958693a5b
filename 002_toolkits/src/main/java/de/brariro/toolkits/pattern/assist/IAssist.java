/*
 * Declares the contract for editor assistance services: completions, hover text, diagnostics,
 * definition lookup, references, import organizing and formatting. Results that can be many are
 * pushed one at a time through the nested listener callbacks instead of being returned as
 * collections, while single results are returned directly as an int or String.
 */
package de.brariro.toolkits.pattern.assist;

public interface IAssist {

    public static final int COMPLETIONS_DEFAULT = 0;
    public static final int HOVER_DEFAULT = 0;
    public static final int DIAGNOSTICS_DEFAULT = 0;
    public static final int DEFINITION_DEFAULT = 0;
    public static final int REFERENCES_DEFAULT = 0;
    /**
     * The organize-imports values 1, 2 and 4 are distinct powers of two, so a type such as 1 | 4 =
     * 5 can carry two options at once; -1 has every bit set.
     */
    public static final int ORGANIZE_IMPORTS_DEFAULT = -1;
    public static final int ORGANIZE_IMPORTS_REMOVE_UNUSED = 1;
    public static final int ORGANIZE_IMPORTS_ADD_MISSING = 2;
    public static final int ORGANIZE_IMPORTS_SORT = 4;
    public static final int FORMAT_DEFAULT = 0;

    public interface ReferencesListener {
        void handle(int start, int length);
    }

    public interface DiagnosticsListener {
        void handle(int severity, String message, int start, int length, int line);
    }

    public interface CompletionsListener {
        void handle(String label, int start, int length, int kind, String text, String detail, String documentation);
    }

    void provideCompletions(int line, int column, CompletionsListener listener);

    String provideHover(int line, int column);

    void provideDiagnostics(int level, DiagnosticsListener listener);

    int provideDefinition(int start, int length);

    void provideReferences(int line, int column, boolean includeDecl, ReferencesListener listener);

    String organizeImports(int type);

    String format(int start, int end, int type);
}
