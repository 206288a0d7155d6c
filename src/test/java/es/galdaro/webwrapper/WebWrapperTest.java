/*
 * Tests for the web wrapper library: its app_name resource must equal the app's, and a Mustache
 * template written under the app's files folder must compile with HTML escaping and sections. The
 * result reaches its callback through the main looper, which the test idles by hand. A template
 * that does not exist must never call back.
 */
package es.galdaro.webwrapper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.galdaro.AppTestRunner;

import es.galdaro.webwrapper.compiler.HtmlCompilerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class WebWrapperTest {

    @Test
    public void appNameKeepsTheIdThatTheWrapperLibraryWasBuiltWith() {
        Context context = RuntimeEnvironment.getApplication();
        // The library's R and the app's R must resolve to the same string.
        assertEquals(context.getString(com.galdaro.R.string.app_name), context.getString(R.string.app_name));
    }

    @Test
    public void compilesATemplateFromTheWebappFolderAndAnswersOnTheCallersThread() throws Exception {
        File templates = new File(RuntimeEnvironment.getApplication().getFilesDir(), "webapp/templates");
        templates.mkdirs();
        Files.write(new File(templates, "detail.mustache").toPath(),
                "<h1>{{title}}</h1>{{#items}}<li>{{.}}</li>{{/items}}".getBytes(StandardCharsets.UTF_8));
        // Points the shared instance at the template folder with the Mustache compiler; this must
        // precede the getInstance calls.
        WebWrapper.updateInstance(HtmlCompilerFactory.HtmlCompilerType.MUSTACHE, templates.getPath());

        Map<String, Object> params = new HashMap<>();
        params.put("title", "News & more");
        params.put("items", new String[]{"one", "two"});
        AtomicReference<String> html = new AtomicReference<>();
        WebWrapper.getInstance().compile("detail.mustache", params, html::set);
        WebWrapper.getInstance().compile("missing.mustache", params, compiled -> html.set("called"));

        // The callback only runs when the main looper is idled, so this sleeps 20 ms and idles,
        // for at most 100 rounds.
        for (int i = 0; i < 100 && html.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("<h1>News &amp; more</h1><li>one</li><li>two</li>", html.get());
        // A further wait and idle let any callback for the missing template run; had it run, html
        // would read "called".
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("<h1>News &amp; more</h1><li>one</li><li>two</li>", html.get());
    }
}
