/*
 * Renders a Mustache template file with a map of values off the calling thread and delivers the
 * text to a listener. The caller gets an exception at once if the file is missing. The rendering
 * runs on a new thread, and the result is posted back to the thread that called compile.
 */
package es.galdaro.webwrapper.compiler;

import android.os.Handler;

import com.github.mustachejava.DefaultMustacheFactory;
import com.github.mustachejava.Mustache;
import com.github.mustachejava.MustacheFactory;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Map;

public class MustacheCompiler implements HtmlCompiler {


    /**
     * One factory per compiler instance, so templates compiled through it share its cache.
     */
    MustacheFactory mustacheFactory = new DefaultMustacheFactory();

    @Override
    public void compile(String template,  Map<String,Object> scopes, CompileListener mListener) throws TemplateNotFoundException {
        final CompileListener tmpListener = mListener;
        final Map<String,Object> scopesTmp = scopes;
        final String tmpTemplate = template;
        // Checked before the thread starts so that a missing file is reported to the caller
        // synchronously, not lost in the background.
        if (!new File(template).exists()) {
            throw new TemplateNotFoundException("No existe la plantilla " + template);
        }
        // Bound to the calling thread's Looper, so compile must be called from a thread that has
        // one, such as the main thread.
        final Handler mHandler = new Handler();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Mustache mustache = null;
                try {
                    mustache = makeTemplate(tmpTemplate);
                } catch (TemplateNotFoundException e) {
                    e.printStackTrace();
                }
                // If the file disappeared after the first check, the error is only printed and the
                // listener is never called.
                if (mustache == null) {
                    return;
                }
                final Writer writer = new StringWriter();
                mustache.execute(writer, scopesTmp);
                // Hands the rendered text back to the thread that created the handler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tmpListener.onCompileFinish(writer.toString());
                    }
                });
            }
        });
        t.start();

    }

    /**
     * Compila la plantilla del fichero indicado
     */
    private Mustache makeTemplate(String path) throws TemplateNotFoundException {
        // Repeats the existence check because the file may have changed since compile verified it.
        if (!new File(path).exists()) {
            throw new TemplateNotFoundException("No existe la plantilla " + path);
        }
        return mustacheFactory.compile(path);
    }
}
