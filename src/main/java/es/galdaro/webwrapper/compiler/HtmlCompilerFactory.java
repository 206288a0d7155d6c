/*
 * Builds an HtmlCompiler from a requested compiler type; Mustache is currently the only type
 * offered.
 */
package es.galdaro.webwrapper.compiler;

public class HtmlCompilerFactory {

    public static enum HtmlCompilerType {
        MUSTACHE
    }

    public static HtmlCompiler make(HtmlCompilerType compilerType) {
        switch (compilerType) {
            case MUSTACHE:
                return new MustacheCompiler();
            // Any type not matched above also falls back to a Mustache compiler.
            default:
                return new MustacheCompiler();
        }
    }
}
