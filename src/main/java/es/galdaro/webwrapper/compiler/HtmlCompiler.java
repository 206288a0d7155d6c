package es.galdaro.webwrapper.compiler;

import java.util.Map;

/**
 * Renders a template file with a map of values; the result arrives through the listener instead of
 * a return value.
 */
public interface HtmlCompiler {

    /**
     *  Compila un String
     * @param template del archivo a compilar
     * @param scopes valores a reemplazar en en string
     * @param listener recibe el String compilado
     * @throws TemplateNotFoundException no se ha enconctrado la plantilla asociada
     */
    void compile(String template, Map<String,Object> scopes, CompileListener listener) throws TemplateNotFoundException;
}
