/*
 * A non-modal dialog that edits the POV-Ray export settings held in the pov* fields of the owning
 * JCRYSTAL3 window. The constructor seeds three checkboxes and eight sliders from those fields,
 * wires the buttons, then lays out, centers and shows the dialog. Ok checks the engine, copies
 * every control back to the owner, sets confirmed and calls savePovray. Close only disposes, so
 * slider and checkbox changes made since the last Ok are dropped. Path and Light Color write to
 * the owner at once.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**********************************************************************
The POVRAY class controls POV-Ray image generation options
 *
 **********************************************************************/
class POVRAY extends JDialog
{
  JSlider faceTransparencySlider;
  JSlider specularSlider;
  JSlider ambientSlider;
  JSlider shininessSlider;
  JSlider lightIntensitySlider;
  JSlider diffuseSlider;
  JSlider edgeRadiusSlider;
  JSlider cameraDistanceSlider;
  JCheckBox startPovrayCheck;
  JCheckBox crystalFacesCheck;
  JCheckBox edgeBarsCheck;
  /**
   * Set to true by Ok and never cleared in this class.
   */
  boolean confirmed = false;
  JButton lightColorButton;
  JButton pathButton;
  JCRYSTAL3 crystal;

  public POVRAY(JCRYSTAL3 owner, float atomRadius)
  {
    // Passing false makes the dialog non-modal, so the constructor returns right after setVisible
    // and the owner window keeps working.
    super(owner, "POVray options", false);
    crystal = owner;
    startPovrayCheck = new JCheckBox("Automatically start POVray",
                                    crystal.povRender);
    crystalFacesCheck = new JCheckBox("Export crystal faces",
                                      crystal.povPlanes);
    edgeBarsCheck = new JCheckBox("Export edges as bars",
                                  crystal.povEdges);
    // JSlider rejects a starting value outside min..max with IllegalArgumentException, so the
    // owner's fields must already lie in these ranges. Edge radius is the only one clamped first.
    faceTransparencySlider = new JSlider(JSlider.HORIZONTAL,
                                     0, 100, crystal.povFaceTransparency);
    lightIntensitySlider = new JSlider(JSlider.HORIZONTAL,
                                     1, 10, crystal.povLightIntensity);
    ambientSlider = new JSlider(JSlider.HORIZONTAL, 0, 100,
                                crystal.povAmbient);
    specularSlider = new JSlider(JSlider.HORIZONTAL, 0, 20,
                                 crystal.povSpecular);
    shininessSlider = new JSlider(JSlider.HORIZONTAL, 0, 20,
                                  crystal.povShininess);
    diffuseSlider = new JSlider(JSlider.HORIZONTAL, 0, 100,
                                crystal.povDiffuse);
    // Edge radius starts at the owner's radius in hundredths of atomRadius, kept within 1..20.
    edgeRadiusSlider = new JSlider(JSlider.HORIZONTAL, 1,
                                   20, Math.max(1, Math.min(20, Math.round(100 * crystal.povEdgeRadius / atomRadius))));
    // Camera distance runs from 2 to 20 and is stored as povScale.
    cameraDistanceSlider = new JSlider(JSlider.HORIZONTAL, 2,
                                       20, crystal.povScale);
    pathButton = new JButton("Path");
    pathButton.setToolTipText("Specify location of pvengine.exe");
    pathButton.setMargin(new Insets(1, 2, 1, 2));
    pathButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        JFileChooser fileChooser = new JFileChooser();
        String newFile = "?";
        File engineFile = new File(crystal.povrayPath);
        // The current engine path is preselected only if that file exists.
        if (engineFile.exists())
          fileChooser.setSelectedFile(engineFile);
        fileChooser.setFileFilter(crystal.exeFilter);
        // Cancelling the chooser leaves povrayPath unchanged.
        if (fileChooser.showOpenDialog(crystal) == JFileChooser.
            APPROVE_OPTION)
        {
          newFile = fileChooser.getSelectedFile().getAbsolutePath();
          if (newFile != "?")
            crystal.povrayPath = newFile;
        }
      }
    });
    lightColorButton = new JButton("Light Color");
    lightColorButton.setBackground(crystal.povLightColor);
    lightColorButton.setMargin(new Insets(1, 2, 1, 2));
    lightColorButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // The button background is repainted to show whatever color chooseColor returns.
        crystal.povLightColor = crystal.chooseColor(crystal.povLightColor);
        lightColorButton.setBackground(crystal.povLightColor);
      }
    });
    JButton closeButton = new JButton("Close");
    closeButton.setMargin(new Insets(1, 2, 1, 2));
    closeButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Only the dialog closes; path and light color chosen earlier stay on the owner.
        dispose();
      }
    });
    JButton okButton = new JButton("Ok");
    okButton.setMargin(new Insets(1, 2, 1, 2));
    okButton.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent ae)
      {
        // Checks the ticked box; if the engine is missing, the checkbox is cleared and the value
        // read below is false.
        if (startPovrayCheck.isSelected())
          verifyEngine();
        // Round trip example: slider 5 with atomRadius 0.4 stores 0.05*0.4 = 0.02, and reopening
        // gives round(100*0.02/0.4) = 5 again.
        crystal.povEdgeRadius = (edgeRadiusSlider.getValue() / 100f) *
            atomRadius;
        crystal.povFaceTransparency = faceTransparencySlider.getValue();
        crystal.povLightIntensity = lightIntensitySlider.getValue();
        crystal.povAmbient = ambientSlider.getValue();
        crystal.povSpecular = specularSlider.getValue();
        crystal.povShininess = shininessSlider.getValue();
        crystal.povDiffuse = diffuseSlider.getValue();
        crystal.povScale = cameraDistanceSlider.getValue();
        // This is read after verifyEngine, so a failed engine check is saved as false.
        crystal.povRender = startPovrayCheck.isSelected();
        crystal.povPlanes = crystalFacesCheck.isSelected();
        crystal.povEdges = edgeBarsCheck.isSelected();
        confirmed = true;
        // Writes the scene and, when povRender is set, starts the renderer; the dialog stays open.
        crystal.savePovray(crystal.povFile);
      }
    });
    JPanel checkPanel = new JPanel();
    // One row for each of the three checkboxes.
    checkPanel.setLayout(new GridLayout(3, 1));
    checkPanel.add(crystalFacesCheck);
    checkPanel.add(edgeBarsCheck);
    checkPanel.add(startPovrayCheck);
    JPanel sliderPanel = new JPanel();
    // The seven label/slider pairs fill the 14 rows, one component per row.
    sliderPanel.setLayout(new GridLayout(14, 1));
    sliderPanel.add(new JLabel("Light Intensity", SwingConstants.CENTER));
    sliderPanel.add(lightIntensitySlider);
    sliderPanel.add(new JLabel("Face Transparency", SwingConstants.CENTER));
    sliderPanel.add(faceTransparencySlider);
    sliderPanel.add(new JLabel("Ambient Light", SwingConstants.CENTER));
    sliderPanel.add(ambientSlider);
    sliderPanel.add(new JLabel("Diffuse Light", SwingConstants.CENTER));
    sliderPanel.add(diffuseSlider);
    sliderPanel.add(new JLabel("Specular Light", SwingConstants.CENTER));
    sliderPanel.add(specularSlider);
    sliderPanel.add(new JLabel("Edge Bar Radius", SwingConstants.CENTER));
    sliderPanel.add(edgeRadiusSlider);
    sliderPanel.add(new JLabel("Camera Distance", SwingConstants.CENTER));
    sliderPanel.add(cameraDistanceSlider);
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttonPanel.add(lightColorButton);
    buttonPanel.add(pathButton);
    buttonPanel.add(closeButton);
    buttonPanel.add(okButton);
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    panel.setBorder(new EmptyBorder(2, 5, 2, 5));
    // The string argument is the BorderLayout region name.
    panel.add("North", sliderPanel);
    panel.add("Center", checkPanel);
    panel.add("South", buttonPanel);
    getContentPane().add(panel);
    // pack runs before the size is read so the centering below uses the packed size; on a
    // 1920x1080 screen a 300x600 dialog is placed at (810, 240).
    pack();
    Toolkit tk = Toolkit.getDefaultToolkit();
    int xSize = ( (tk.getScreenSize()).width) / 2;
    int ySize = ( (tk.getScreenSize()).height) / 2;
    setLocation(xSize - getSize().width / 2, ySize - getSize().height / 2);
    setVisible(true);
    setResizable(false);
  }

  /**
   * Accepts the path only when the file exists and its lower-cased text contains "pvengine";
   * otherwise it unticks the start option and tells the user.
   */
  void verifyEngine()
  {
    File aFile = new File(crystal.povrayPath);
    if (aFile.exists() &&
        (crystal.povrayPath.toLowerCase().indexOf("pvengine") != -1))
      return;
    else if (!aFile.exists() ||
             (crystal.povrayPath.toLowerCase().indexOf("pvengine") == -1))
    {
      // Clearing the box here is what makes Ok store povRender as false, so savePovray does not
      // try to start the engine.
      startPovrayCheck.setSelected(false);
      crystal.showMessage("program pvengine.exe not found");
    }
  }
}
