/*
 * Robolectric tests that check the language widget against a CatsGateway started on port 18305 for
 * each test. enableAndUpdate broadcasts ENABLED, creates one widget with R.layout.main and starts
 * WidgetLanguageService. Each test then waits until a title bitmap of the expected width appears
 * in the widget's image views. The shadow host sends provider-wide updates on to every created
 * widget id, so getViewFor shows what the service draws. tearDown disables the widget, destroys
 * the service and stops the gateway in that order.
 */
package jp.co.velralio.advop.langswitcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import jp.co.velralio.advop.gateway.CatsGateway;

/** The widget: drawn once the gateway answers, opens the selector, follows the locale. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetLanguageTest.ShadowWidgetHost.class)
public class WidgetLanguageTest {

    /** The device's widget host: an update for the provider goes to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Looks up every widget id made for this provider and hands the views to the id-array
            // overload. Without this, an update addressed only by component would not reach the
            // widget that createWidget made.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;
    private ServiceController<WidgetLanguageService> service;
    private CatsGateway gateway;

    @Before
    public void setUp() throws IOException {
        // Each test starts in English. The first test's asserts expect a two-line title in that
        // locale: both line bitmaps are 144 wide and the single line is 1 wide.
        RuntimeEnvironment.setQualifiers("en");
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        service = Robolectric.buildService(WidgetLanguageService.class);
        gateway = CatsGateway.start(18305);
    }

    @After
    public void tearDown() {
        // The widget is disabled and the service still exists when the pending start is delivered;
        // the service is destroyed only after that, and the gateway is stopped last.
        new WidgetLanguage().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        Device.deliverStarted(service, WidgetLanguageService.class);
        service.destroy();
        gateway.stop();
    }

    /**
     * Gives null while the view holds no BitmapDrawable, for example before the first update, so
     * the method can be polled. It throws ClassCastException if the id is not an ImageView.
     */
    private static Bitmap bitmap(View widget, int id) {
        Drawable drawable = ((ImageView) widget.findViewById(id)).getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * True only once a bitmap of exactly this width exists. A null bitmap gives false, and so does
     * the 1-wide bitmap of an empty line.
     */
    private static boolean drawn(View widget, int id, int width) {
        Bitmap bitmap = bitmap(widget, id);
        return bitmap != null && bitmap.getWidth() == width;
    }

    /**
     * Order: the ENABLED broadcast, then the widget, then the service's creation and start. The
     * returned id is the one that getViewFor needs.
     */
    private int enableAndUpdate() {
        new WidgetLanguage().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        int widgetId = widgets.createWidget(WidgetLanguage.class, R.layout.main);
        service.create();
        Device.deliverStarted(service, WidgetLanguageService.class);
        return widgetId;
    }

    @Test
    public void drawsTitleAndTapOpensSelector() {
        int widgetId = enableAndUpdate();
        // The drawing happens asynchronously after the gateway answers, so the test waits for a
        // 144-wide first line instead of asserting at once.
        Device.await(() -> drawn(widgets.getViewFor(widgetId), R.id.image_1stline, 144));

        View widget = widgets.getViewFor(widgetId);
        assertEquals(22, bitmap(widget, R.id.image_1stline).getHeight());
        assertEquals(144, bitmap(widget, R.id.image_2ndline).getWidth());
        assertEquals(1, bitmap(widget, R.id.image_singleline).getWidth());

        // The click fires the widget's pending intent. Robolectric records the activity it would
        // start, and getNextStartedActivity reads it.
        widget.findViewById(R.id.image).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetLanguageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("jp.co.velralio.advop.langswitcher.ACTION_CLICK", opened.getAction());
    }

    @Test
    public void localeChangeRedrawsOnOneLine() {
        int widgetId = enableAndUpdate();
        Device.await(() -> drawn(widgets.getViewFor(widgetId), R.id.image_1stline, 144));

        // The locale has to change before the broadcast, so that the later redraw sees "ja".
        RuntimeEnvironment.setQualifiers("ja");
        // Android hands each started service its own copy of the intent.
        List<Intent> started = new ArrayList<>();
        // The overridden startService records each intent instead of starting a service, and
        // returns its component as a successful start would.
        new WidgetLanguage().onReceive(new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent intent) {
                started.add(new Intent(intent));
                return intent.getComponent();
            }
        }, new Intent(Intent.ACTION_LOCALE_CHANGED));

        // The order matters: AutoLanguageChangeService is started first and the widget service
        // second, and both carry ACTION_LOCALE_CHANGED.
        assertEquals(2, started.size());
        assertEquals(AutoLanguageChangeService.class.getName(), started.get(0).getComponent().getClassName());
        assertEquals(WidgetLanguageService.class.getName(), started.get(1).getComponent().getClassName());
        assertEquals(Intent.ACTION_LOCALE_CHANGED, started.get(0).getAction());
        assertEquals(Intent.ACTION_LOCALE_CHANGED, started.get(1).getAction());

        // The captured intent goes to the service that is already created, with flags 0 and start
        // id 10.
        service.withIntent(started.get(1)).startCommand(0, 10);
        // In Japanese the title fits on one line, so the single-line bitmap becomes 144 wide and
        // the first line drops back to 1.
        Device.await(() -> drawn(widgets.getViewFor(widgetId), R.id.image_singleline, 144));
        assertEquals(1, bitmap(widgets.getViewFor(widgetId), R.id.image_1stline).getWidth());
    }

    @Test
    public void destroyEndsTheRetriesWhileTheGatewayIsDown() throws InterruptedException {
        // With the gateway stopped the service's requests fail. The test waits until the service's
        // handler thread is in TIMED_WAITING, a timed wait between attempts.
        gateway.stop();
        enableAndUpdate();
        HandlerThread sub = service.get().mHandlerThread;
        Device.await(() -> sub.getState() == Thread.State.TIMED_WAITING);
        service.destroy();
        // join returns after 5 seconds without throwing, so the isAlive check below is what fails
        // if destroy leaves the thread running.
        sub.join(5000);
        assertFalse(sub.isAlive());
    }
}
