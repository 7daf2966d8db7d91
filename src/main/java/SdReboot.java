/*
 * Lets the user pick Reboot, Permanent or Timed shutdown, confirm it in a modal DialogConfirm, and
 * POST the choice to the agent's SDREBOOT.CPM path on the applet's document host. init lays out
 * the controls in proportion to the applet size, registers listeners, and calls showComponents.
 * Besides toggling visibility, showComponents POSTs an empty body to OPERATIONS.CPM and disables
 * the controls if that request throws. The radio listeners switch the minutes field between
 * editable and cleared. A failed send sets m_paintMessage, hides the controls and repaints, so
 * paint draws the error text in their place.
 */
import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.DataOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;

/**
 * This Applet allows the user to send reboot and shutdown messages to
 * the CPQCPM agent.  The reboot/shutdown message is chosen by the user
 * via mouse and keyboard actions.
 */

public class SdReboot extends Applet {
    /**
     * These values select what paint draws: the title divider for MSG_NONE, or a status message
     * for the others.
     */
    public static final int MSG_NONE = 0,
                            MSG_READ = 1,
			    MSG_READERR	= 2,
			    MSG_SAVEERR = 3;
    /**
     *  Builds the controls and checks whether the agent accepts operations.
     */

    public void init() {
	try {
	    // A failure leaves rBundle null, so every later lookup falls back to its English string.
	    rBundle = ResourceBundle.getBundle("CpmResources");
	} catch(Exception e) {
	    System.err.println("Error: Could not get CpmResources bundle, defaulting to English.");
	}
	//{{INIT_CONTROLS
	appletW = getSize().width;
	appletH = getSize().height;
	setLayout(null);
	setBackground(Color.lightGray);
	String text;
	try {
	    text = rBundle.getString("sdoptions");
	} catch(Exception e) {
	    text = "Shutdown Options";
	}
	labelOption = new Label(text,Label.CENTER);
	// For example, a 300x200 applet gives the title bounds (1,1,298,38), the top 20% of the height
	// less a 1-pixel margin.
	labelOption.setBounds(1,1,appletW - 2, (int)(appletH * .2) -2);
	labelOption.setFont(new Font("Dialog", Font.BOLD, 14));
	add(labelOption);
	GroupSdOption = new CheckboxGroup();
	try {
	    text = rBundle.getString("reboot");
	} catch(Exception e) {
	    text = "Reboot";
	}
	radioButtonReboot = new Checkbox(text, GroupSdOption, true);
	radioButtonReboot.setBounds((int)(appletW * .10),(int)(appletH * .30),84,15);
	add(radioButtonReboot);
	try {
	    text = rBundle.getString("permanent");
	} catch(Exception e) {
	    text = "Permanent";
	}
	radioButtonPermanent = new Checkbox(text, GroupSdOption, false);
	radioButtonPermanent.setBounds((int)(appletW * .10),(int)(appletH * .45),84,15);
	add(radioButtonPermanent);
	try {
	    text = rBundle.getString("timed");
	} catch(Exception e) {
	    text = "Timed";
	}
	radioButtonTimed = new Checkbox(text, GroupSdOption, false);
	radioButtonTimed.setBounds((int)(appletW * .10),(int)(appletH * .60),72,15);
	add(radioButtonTimed);
	buttonShutdown = new Button();
	try {
	    text = rBundle.getString("shutdown");
	} catch(Exception e) {
	    text = "Shutdown";
	}
	buttonShutdown.setLabel(text);
	// This centers the 72-pixel button horizontally at 80% of the height; at 300x200 it sits at
	// (114,160).
	buttonShutdown.setBounds(appletW / 2 - 36,(int)(appletH * .80),72,24);
	buttonShutdown.setBackground(Color.lightGray);
	add(buttonShutdown);
	try {
	    text = rBundle.getString("min2bdown");
	} catch(Exception e) {
	    text = " Minutes To Remain Down :";
	}
	labelMinRemain = new Label(text);
	labelMinRemain.setBounds((int)(appletW * .30),(int)(appletH * .60),168,15);
	add(labelMinRemain);
	textFieldMinRemain = new TextField(2);
	textFieldMinRemain.setBounds((int)(appletW * .75),(int)(appletH *.60),38,18);
	// The field stays read-only until Timed is chosen, since only the TIMED message carries
	// minutes.
	textFieldMinRemain.setEditable(false);
	add(textFieldMinRemain);
	labelMinRemainRange = new Label("(0 - 999)");
	labelMinRemainRange.setBounds((int)(appletW * .75) + 40,(int)(appletH *.60),48,16);
	add(labelMinRemainRange);
	//}}

	//{{REGISTER_LISTENERS
	SymAction lSymAction = new SymAction();
	buttonShutdown.addActionListener(lSymAction);
	SymItem lSymItem = new SymItem();
	radioButtonReboot.addItemListener(lSymItem);
	radioButtonPermanent.addItemListener(lSymItem);
	radioButtonTimed.addItemListener(lSymItem);
	//}}

	m_paintMessage = MSG_NONE;
	// Besides showing the controls, this sends the authentication probe that may disable them.
	showComponents(true);
    }

    /**
     * Draws the applet border and any pending status message.
     * @param g graphics context to draw into.
     */

    public void paint(Graphics g) {
	String text = "";
	boolean dopaint = false;

	g.drawRect(0,0,appletW-1,appletH-1);
		
	switch(m_paintMessage) {
	case MSG_NONE:
	    // The divider under the title is drawn only when no status message is pending.
	    g.drawLine(0,(int)(appletH*.2),appletW-1,(int)(appletH*.2));
	    break;
	case MSG_READ:
	    dopaint = true;
	    try {
		text = rBundle.getString("readmsg");
	    } catch(Exception e) {
		text = "Reading Information, please wait...";
	    }
	    break;
	case MSG_READERR:
	    dopaint = true;
	    try {
		text = rBundle.getString("readerr");
	    } catch(Exception e) {
		text = "Error: Could not read data.";
	    }
	    break;
	case MSG_SAVEERR:
	    try {
		text = rBundle.getString("rebooterr");
	    } catch(Exception e) {
		text = "Error: Could not send reboot message.";
	    }
	    dopaint = true;
	    break;
	}
	if(dopaint) {
	    Font oldFont = g.getFont();
	    // The old font is restored afterward so later drawing keeps the context's font.
	    Font newFont = new Font(oldFont.getName(), Font.BOLD, 16);
	    g.setFont(newFont);
	    g.drawString(text,50,100);
	    g.setFont(oldFont);
	}
    }

    /**
     * Asks the user to confirm the selected shutdown option and, if confirmed,
     * sends it to the agent.
     * @param event object recieving the action.
     */

    void buttonShutdown_ActionPerformed(ActionEvent event) {
	String sData = "";

	// The payload is "REBOOT", "PERMANENT", or "TIMED\n" plus the field's text as it stands plus
	// "\n". If nothing is selected, it stays empty.
	Checkbox selectedCheckbox = GroupSdOption.getSelectedCheckbox();
	if(selectedCheckbox == radioButtonReboot)
	    sData = "REBOOT";
	else if(selectedCheckbox == radioButtonPermanent)
	    sData = "PERMANENT";
	else if(selectedCheckbox == radioButtonTimed)
	    sData =  "TIMED\n" + textFieldMinRemain.getText() + "\n";

	Container theFrame = this;
	String text;
	try {
	    text = rBundle.getString("reboottitle");
	} catch(Exception e) {
	    text = "CPQCPM - Shutdown/Reboot";
	}
	// Walks up the containment chain to the nearest Frame, which the Dialog needs as its owner.
	do {
	    theFrame=theFrame.getParent();
	} while (!(theFrame == null || theFrame instanceof Frame));

	// When no enclosing Frame exists, a new, never-shown Frame serves as owner.
	boolean newOwner = theFrame==null;
	if(newOwner)
	    theFrame=new Frame();

	// Because the dialog is modal, this call blocks until a button or a window close hides it, so
	// confirmReboot is current when it is read below. The hidden dialog, and a new owner, are then
	// disposed.
	DialogConfirm dialogConfirm = new DialogConfirm((Frame)theFrame,text,true);
	dialogConfirm.setVisible(true);
	dialogConfirm.dispose();
	if(newOwner)
	    ((Frame)theFrame).dispose();

	if(DialogConfirm.confirmReboot == false) {
	    try {
		text = rBundle.getString("jcabort");
	    } catch(Exception e) {
		text = "Reboot aborted by user";
	    }   
	    System.out.println(text);
	}

	if(DialogConfirm.confirmReboot == true){
	    try {
		// An absolute path resolved against getDocumentBase keeps the host and port of the page
		// and replaces its path.
		URL send_url = new URL( getDocumentBase(),
					"/CPMAGENT/SDREBOOT.CPM" );
		URLConnection connection = send_url.openConnection();
		connection.setRequestProperty( "content-type", 
			       "application/x-www-form-urlencoded" );
		connection.setUseCaches( false );
		connection.setDoOutput( true );
		DataOutputStream send_data = 
		    new DataOutputStream( connection.getOutputStream() );
		// getOutputStream has already opened the connection, so the later connect() does not
		// reconnect.
		send_data.writeBytes( sData );
		connection.connect();
		send_data.flush();
		send_data.close();
		// Reading the answer sends the request; a refusal or an unreachable agent throws here.
		connection.getInputStream().close();
	    } catch( Exception e) {
		try {
		    text = rBundle.getString("jcsaveerrmsg");
		} catch(Exception e1) {
		    text = "An error occured while saving the data. \n";
		}
		System.err.println( text );
		System.err.println( e.toString() );
		// On any failure the controls are hidden and paint shows the send-error text in their
		// place.
		m_paintMessage = MSG_SAVEERR;
		showComponents(false);
		repaint();
	    }
	}
    }
    
    /**
     * Sets the text fields for minutes editable or not editable depending on choice.
     * Saves the number of minutes to the variable inputLine so that if the operator
     * changes to "Timed" again it wont require the number to be uploaded again.
     * @param event object recieving the action.
     */

    void radioButtonReboot_Perm_ItemStateChanged(ItemEvent event) {
	// The current minutes are saved before clearing, so a later switch back to Timed restores
	// them. Only Timed leaves the field editable; between Reboot and Permanent it is already
	// cleared, and the saved minutes stay.
	if(textFieldMinRemain.isEditable())
	    inputLine = textFieldMinRemain.getText();
	textFieldMinRemain.setText("");
	textFieldMinRemain.setEditable(false);
    }
    
    /**
     * Sets the text fields for minutes editable or not editable depending on choice.
     * @param event object recieving the action.
     */

    void radioButtonTimed_ItemStateChanged(ItemEvent event) {
	textFieldMinRemain.setEditable(true);
	// This restores the minutes saved by the last Reboot or Permanent selection.
	textFieldMinRemain.setText(inputLine);
    }
    
    /**
     * Turns the components on and off by setting them visible or invisible.
     * @param showIt instructs to display the components.
     */

    public void showComponents(boolean showIt) {
	labelOption.setVisible(showIt);
	radioButtonReboot.setVisible(showIt);
	radioButtonPermanent.setVisible(showIt);
	radioButtonTimed.setVisible(showIt);
	buttonShutdown.setVisible(showIt);
	labelMinRemain.setVisible(showIt);
	textFieldMinRemain.setVisible(showIt);
	labelMinRemainRange.setVisible(showIt);

	/* Send empty file to see if authentication fails */
	try {
	    // The empty POST checks access to the agent. Any exception, such as a failed
	    // authentication, leaves the controls visible but disabled.
	    URL send_url = new URL( getDocumentBase(),
				    "/CPMAGENT/OPERATIONS.CPM" );
	    URLConnection connection = send_url.openConnection();
	    connection.setRequestProperty( "content-type", 
					   "application/x-www-form-urlencoded" );
		connection.setUseCaches( false );
		connection.setDoOutput( true );
		DataOutputStream send_data = 
		    new DataOutputStream( connection.getOutputStream() );
		send_data.writeBytes( "" );	
		connection.connect();
		send_data.flush();
		send_data.close();
		// Reading the answer sends the request; a refusal or an unreachable agent throws here.
		connection.getInputStream().close();
	} catch( Exception e) {
	    radioButtonPermanent.setEnabled(false);
	    radioButtonReboot.setEnabled(false);
	    radioButtonTimed.setEnabled(false);
	    textFieldMinRemain.setEnabled(false);
	    buttonShutdown.setEnabled(false);
	}

    }
    
    
    //{{DECLARE_CONTROLS
    Label labelOption;
    Checkbox radioButtonReboot;
    CheckboxGroup GroupSdOption;
    Checkbox radioButtonPermanent;
    Checkbox radioButtonTimed;
    Button buttonShutdown;
    Label labelMinRemain;
    TextField textFieldMinRemain;
    Label labelMinRemainRange;
    //}}

    private int m_paintMessage;
    private int appletW, appletH;
    /**
     * Holds the minutes text between leaving Timed and returning to it.
     */
    private String inputLine;
    ResourceBundle rBundle;

    class SymItem implements java.awt.event.ItemListener {
	public void itemStateChanged(ItemEvent event) {
	    Object object = event.getSource();
	    // Any source other than Reboot or Permanent is treated as Timed.
	    if (object == radioButtonReboot)
		radioButtonReboot_Perm_ItemStateChanged(event);
	    else if (object == radioButtonPermanent)
		radioButtonReboot_Perm_ItemStateChanged(event);
	    else
		radioButtonTimed_ItemStateChanged(event);
	}
    }

    class SymAction implements java.awt.event.ActionListener {
	public void actionPerformed(ActionEvent event) {
	    Object object = event.getSource();
	    if (object == buttonShutdown)
		buttonShutdown_ActionPerformed(event);
	}
    }
}
