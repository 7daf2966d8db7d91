/*
 * Stand-in for the browser's Java plug-in (applet viewer), which JDK 17 no longer has: it hosts a
 * new SdReboot in a window the way a browser page would. The page URL given as the argument is
 * the applet's document base, so the agent's paths are resolved against its host and port.
 * Run after building: java -cp target/classes stubs/AppletHost.java http://localhost:8080/
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

@SuppressWarnings("removal")
public class AppletHost {
    public static void main(String[] args) throws Exception {
        URL page = new URL(args.length > 0 ? args[0] : "http://localhost:8080/");
        SdReboot applet = new SdReboot();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return page; }
            public URL getCodeBase() { return page; }
            public String getParameter(String name) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // The applet lays itself out in proportion to the size it has when init runs.
        applet.setSize(400, 200);
        applet.setPreferredSize(new Dimension(400, 200));
        Frame frame = new Frame("SdReboot - " + page);
        frame.add(applet);
        frame.pack();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                System.exit(0);
            }
        });
        applet.init();
        frame.setVisible(true);
        applet.start();
    }
}
