/*
 * Shows a small confirmation dialog with a warning, a question and Yes/No buttons, and records the
 * user's answer in the static flag confirmReboot. The constructor builds every control at fixed
 * pixel positions, with localized text taken from the "CpmResources" bundle or English fallbacks.
 * It then wires the window and button listeners. addNotify later grows the window and shifts the
 * controls by the frame insets. The caller shows the dialog modally and reads confirmReboot once
 * it is hidden, which either button does after storing its answer.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

/**
 * The dialog is used to confirm the action performed in the SD/Reboot Applet.  The
 * response is placed into the static variable confirmReboot.
 */

public class DialogConfirm extends Dialog {
    /**
     * Method: 	    DialogConfirm
     * Purpose: Creates the DialogConfirm window.
     * @param parent	parent frame
     * @param title	title for the dialog window
     * @param modal	true if dialog is modal
     */
    public DialogConfirm(Frame parent, String title, boolean modal) {
	// The two-argument constructor always sets the title from the bundle or "UPS Reboot", so this
	// call replaces that title with the caller's.
	this(parent, modal);
	setTitle(title);
    }


    /**
     * Creates the DialogConfirm.
     * @param parent	parent frame
     * @param modal	true if dialog is modal
     */
    public DialogConfirm(Frame parent,boolean modal) {
        super(parent, modal);
	try {
	    // If loading fails, rBundle stays null, and every later getString call throws a
	    // NullPointerException that its catch turns into the English default.
	    rBundle = ResourceBundle.getBundle("CpmResources");
	} catch(Exception e) {
	    System.err.println("Error: Could not get CpmResources bundle, defaulting to English.");
	}
	//{{INIT_CONTROLS
	setLayout(null);

	// 420x122 is the client area wanted; addNotify later adds the insets to it.
	setSize(420,122);
	// This runs through the overridden setVisible; with false it skips centering, so it does not
	// touch the parent's bounds.
	setVisible(false);
	String text;
	try {
	    text = rBundle.getString("sdwarning");
	} catch(Exception e) {
	    text = "You have chosen to shutdown all of the servers in this UPS group.";
	}
	labelComfirmMessage.setText(text);
	add(labelComfirmMessage);
	labelComfirmMessage.setFont(new Font("Dialog", Font.PLAIN, 12));
	labelComfirmMessage.setBounds(12,12,403,24);
	try {
	    text = rBundle.getString("yes");
	} catch(Exception e) {
	    text = "Yes";
	}
	buttonYes.setLabel(text);
	add(buttonYes);
	buttonYes.setBackground(Color.lightGray);
	buttonYes.setBounds(120,72,72,24);
	buttonNo.setLabel("No");
	add(buttonNo);
	buttonNo.setBackground(Color.lightGray);
	buttonNo.setBounds(231,72,72,24);
	try {
	    text = rBundle.getString("rushure");
	} catch(Exception e) {
	    text = "Are you sure you want to do this ?";
	}
	labelAreUSure.setText(text);
	add(labelAreUSure);
	labelAreUSure.setBounds(100,36,220,21);
	try {
	    text = rBundle.getString("upsreboot");
	} catch(Exception e) {
	    text = "UPS Reboot";
	}
	setTitle(text);
	//}}
	
	
	//{{REGISTER_LISTENERS
	SymWindow aSymWindow = new SymWindow(this);
	addWindowListener(aSymWindow);
	// One listener serves both buttons and tells them apart by event source.
	SymAction lSymAction = new SymAction();
	buttonYes.addActionListener(lSymAction);
	buttonNo.addActionListener(lSymAction);
	//}}
    }

    /**
     * Hides the dialog when its window is closed.
     * @param event object recieving the action.
     */

    void DialogConfirm_WindowClosing(WindowEvent event) {
	// Closing the window answers No, so an earlier Yes is not reused.
	confirmReboot = false;
	setVisible(false);
    }

    /**
     * Adjusts components for DialogConfirm.
     */

    public void addNotify() {
        // Record the size of the window prior to calling parents addNotify.
        Dimension d = getSize();

        // The insets are read only after the native peer exists, which super.addNotify creates, so
        // the adjustment must come after this call.
        super.addNotify();

	// addNotify can run more than once, and the flag keeps the insets from being added again each
	// time.
	if (fComponentsAdjusted)
	    return;

        // Adjust components according to the insets
        setSize(insets().left + insets().right + d.width, insets().top + insets().bottom + d.height);
        Component components[] = getComponents();
        for (int i = 0; i < components.length; i++) {
            Point p = components[i].getLocation();
            p.translate(insets().left, insets().top);
            components[i].setLocation(p);
        }
	fComponentsAdjusted = true;
    }

    /**
     * Stores the confirmReboot value as false.
     * @param event object recieving the action.
     */

    void buttonNo_ActionPerformed(ActionEvent event) {
	// The value is static, so the caller reads it through the class after the modal dialog
	// returns.
	confirmReboot = false;
    }

    /**
     * Stores the confirmReboot value as true.
     * @param event object recieving the action.
     */

    void buttonYes_ActionPerformed(ActionEvent event) {
	confirmReboot = true;
    }
    
    /**
     * Used to set the dialog window location.
     */

    public void setVisible(boolean b) {
	if (b) {
	    // Centers over the parent, then moves 100 pixels right; a parent at x=0 with width 800 and
	    // a dialog 428 wide gives x = 0 + 186 + 100 = 286.
	    Rectangle bounds = getParent().getBounds();
	    Rectangle abounds = getBounds();

	    setLocation(bounds.x + (bounds.width - abounds.width)/ 2 + 100,
		        bounds.y + (bounds.height - abounds.height)/2);
	}
	super.setVisible(b);
    }

    Label labelComfirmMessage = new Label();
    Button buttonYes = new Button();
    Button buttonNo = new Button();
    Label labelAreUSure = new Label();
    boolean fComponentsAdjusted = false;
    /**
     * Closing the window without pressing a button stores false, as No does.
     */
    static boolean confirmReboot; // used to store the result of dialog
    ResourceBundle rBundle;
    
    
    class SymWindow extends java.awt.event.WindowAdapter {
	SymWindow(DialogConfirm aDialogConfirm) {
	    dialog = aDialogConfirm;
	}
	public void windowClosing(WindowEvent event) {
	    Object object = event.getSource();
	    // Acts only on closing events from the dialog it was built with.
	    if (object == dialog)
		dialog.DialogConfirm_WindowClosing(event);
	}
	DialogConfirm dialog;
    }

    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(ActionEvent event) {
	    Object object = event.getSource();
	    if (object == buttonYes)
		buttonYes_ActionPerformed(event);
	    else if (object == buttonNo)
		buttonNo_ActionPerformed(event);
	    // Hiding after either button ends the caller's blocking modal setVisible(true) call.
	    setVisible(false);
	}
    }
}
