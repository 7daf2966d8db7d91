/*
 * Drives the SdReboot applet through its controls on the AWT event thread and checks which
 * requests reach a local HTTP server playing the agent. Each test starts the server on a free
 * port. openPanel then points the applet's document base at that server, shows the applet in a
 * Frame and runs init and start. The handler answers each path with the status set in
 * statusByPath, or 200. requests() hands over and clears what was recorded, so each assertion sees
 * only what arrived since the previous call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.swing.DebugGraphics;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs SdReboot in a real Frame against an agent played by a JDK HTTP server on localhost, which
 * records each request as its path, a space and its body.
 */
public class SdRebootTest {
    /**
     * A request is recorded as path, space, body, so the probe, which has an empty body, appears
     * as PROBE + " ".
     */
    static final String PROBE = "/CPMAGENT/OPERATIONS.CPM", COMMAND = "/CPMAGENT/SDREBOOT.CPM";

    HttpServer server;
    final List<String> requests = new ArrayList<>();
    /**
     * Tests fill this before openPanel to make the server refuse a path, for example 401 for the
     * probe or 500 for the command.
     */
    final Map<String, Integer> statusByPath = new HashMap<>();
    Frame frame;
    SdReboot applet;

    @Before
    public void startAgent() throws Exception {
        // Port 0 lets the system pick a free port; openPanel reads it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // ISO-8859-1 maps each byte to one char, so bodies such as "TIMED\n15\n" compare
            // exactly, newlines included.
            String body = new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1");
            // The handler runs on a server thread while the test thread reads the list, so both
            // sides lock the same list.
            synchronized (requests) {
                requests.add(path + " " + body);
            }
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(statusByPath.getOrDefault(path, 200), -1);
            exchange.close();
        });
        server.start();
        // Resets a static on DialogConfirm before every test, so a value set by an earlier test
        // does not carry over.
        DialogConfirm.confirmReboot = false;
    }

    @After
    public void stopAgent() throws Exception {
        server.stop(0);
        // frame is still null when a test fails before openPanel.
        if (frame != null)
            EventQueue.invokeAndWait(frame::dispose);
    }

    void openPanel() throws Exception {
        // The applet resolves the agent's paths against this URL, so they reach this test's server
        // and port.
        URL page = new URL("http://localhost:" + server.getAddress().getPort() + "/index.html");
        frame = new Frame();
        applet = new SdReboot();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return page; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        applet.setSize(400, 200);
        EventQueue.invokeAndWait(() -> {
            frame.add(applet);
            frame.pack();
            frame.setVisible(true);
        });
        applet.init();
        applet.start();
    }

    /**
     * Copying and clearing under the lock means a request is never lost between the copy and the
     * clear.
     */
    List<String> requests() {
        synchronized (requests) {
            List<String> copy = new ArrayList<>(requests);
            requests.clear();
            return copy;
        }
    }

    /**
     * Checkbox.setState does not notify item listeners, so the ItemEvent the applet reacts to is
     * dispatched by hand.
     */
    void choose(java.awt.Checkbox option) throws Exception {
        EventQueue.invokeAndWait(() -> {
            option.setState(true);
            option.dispatchEvent(new ItemEvent(option, ItemEvent.ITEM_STATE_CHANGED, option, ItemEvent.SELECTED));
        });
    }

    /** Presses Shutdown and answers the modal dialog with Yes, No, or its window's close box (null). */
    void shutdown(Boolean answer) throws Exception {
        // The button opens a modal dialog whose setVisible blocks until it is answered, so the
        // press runs on its own thread and leaves the test thread free to find and answer the
        // dialog.
        Thread press = new Thread(() -> {
            try {
                EventQueue.invokeAndWait(() -> applet.buttonShutdown.dispatchEvent(
                    new ActionEvent(applet.buttonShutdown, ActionEvent.ACTION_PERFORMED, "")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        press.start();
        DialogConfirm dialog = null;
        // Polls every 50 ms, up to 200 times, giving about ten seconds for the dialog to appear.
        for (int i = 0; i < 200 && dialog == null; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof DialogConfirm && w.isShowing())
                    dialog = (DialogConfirm) w;
            Thread.sleep(50);
        }
        assertNotNull("confirm dialog shown", dialog);
        assertEquals("CPQCPM - Shutdown/Reboot", dialog.getTitle());
        AWTEvent event = answer == null ? new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING)
            : new ActionEvent(answer ? dialog.buttonYes : dialog.buttonNo, ActionEvent.ACTION_PERFORMED, "");
        // The event thread is busy inside the modal dialog, so the event is posted to the queue,
        // which that dialog's loop then dispatches.
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
        // If the press thread is still alive after ten seconds, the answer did not close the
        // dialog.
        press.join(10000);
        assertFalse("dialog answered", press.isAlive());
        dialog.dispose();
    }

    List<Component> controls() {
        return List.of(applet.radioButtonReboot, applet.radioButtonPermanent, applet.radioButtonTimed,
            applet.textFieldMinRemain, applet.buttonShutdown);
    }

    @Test
    public void openingThePanelProbesTheAgent() throws Exception {
        openPanel();
        assertEquals(List.of(PROBE + " "), requests());
        assertTrue(controls().stream().allMatch(Component::isEnabled));
        frame.dispose();

        // A 401 on the probe must leave every control disabled.
        statusByPath.put(PROBE, 401);
        openPanel();
        assertEquals(List.of(PROBE + " "), requests());
        assertTrue(controls().stream().noneMatch(Component::isEnabled));
    }

    @Test
    public void choosingAnOptionSwitchesTheMinutesField() throws Exception {
        openPanel();
        choose(applet.radioButtonTimed);
        assertTrue(applet.textFieldMinRemain.isEditable());
        applet.textFieldMinRemain.setText("42");
        // Choosing Permanent empties and locks the field; choosing Timed again brings back the
        // "42" typed before.
        choose(applet.radioButtonPermanent);
        assertEquals("", applet.textFieldMinRemain.getText());
        assertFalse(applet.textFieldMinRemain.isEditable());
        choose(applet.radioButtonTimed);
        assertEquals("42", applet.textFieldMinRemain.getText());
    }

    @Test
    public void sendingAConfirmedCommand() throws Exception {
        openPanel();
        // Discards the probe sent when the panel opened.
        requests();
        choose(applet.radioButtonTimed);
        applet.textFieldMinRemain.setText("15");
        shutdown(true);
        assertEquals(List.of(COMMAND + " TIMED\n15\n"), requests());

        choose(applet.radioButtonReboot);
        shutdown(true);
        // The REBOOT body has no trailing newline, unlike the TIMED body.
        assertEquals(List.of(COMMAND + " REBOOT"), requests());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output is captured to check the abort message, and the finally block restores System.out
        // even if the dialog is not answered.
        System.setOut(new PrintStream(printed, true));
        try {
            shutdown(false);
        } finally {
            System.setOut(out);
        }
        assertEquals(List.of(), requests());
        assertTrue(printed.toString().contains("Reboot aborted by user"));

        shutdown(true);
        requests();
        // Closing the dialog by its close box must send nothing, just as answering No does.
        shutdown(null);
        assertEquals(List.of(), requests());
    }

    @Test
    public void aRefusedCommandShowsTheSendError() throws Exception {
        statusByPath.put(COMMAND, 500);
        openPanel();
        shutdown(true);
        // contains is used because the probe request is in the list as well.
        assertTrue(requests().contains(COMMAND + " REBOOT"));
        assertTrue(controls().stream().noneMatch(Component::isVisible));

        List<String> drawn = new ArrayList<>();
        // Overriding drawString records only the text that paint draws, so the check sees the
        // error message and nothing else.
        Graphics g = new DebugGraphics(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB).getGraphics()) {
            public void drawString(String text, int x, int y) {
                drawn.add(text);
            }
        };
        applet.paint(g);
        assertEquals(List.of("Error: Could not send reboot message."), drawn);
    }
}
