import java.awt.Graphics;
import java.awt.Image;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * Options > Print periodic table: prints the picture of the periodic table dialog on one
 * landscape page, scaled to fit with its aspect kept.
 */
public class TOOLpteprint implements Printable {
    /**
     * The picture jpt shows, relative to the working directory as there.
     */
    String path;
    Image image;

    public TOOLpteprint() {
        // The path is relative to the working directory.
        this("lib" + File.separator + "images" + File.separator + "MENDEL.JPG");
        // Without a picture there is nothing to print, so the print dialog is not opened.
        if (image == null) {
            JOptionPane.showMessageDialog(null, "Cannot read the picture " + path,
                                          "JCrystal - Print periodic table", JOptionPane.ERROR_MESSAGE);
            return;
        }
        PrinterJob printjob = PrinterJob.getPrinterJob();
        PageFormat pageformat = printjob.defaultPage();
        pageformat.setOrientation(PageFormat.LANDSCAPE);
        Book pbook = new Book();
        // The book has a single landscape page, so print is called with page 0.
        pbook.append(this, pageformat);
        printjob.setPageable(pbook);
        printjob.setJobName("Periodic table");
        // Printing happens only if the user confirms the dialog.
        if (printjob.printDialog()) {
            try {
                // Print failures are ignored, as for the paper models.
                printjob.print();
            } catch (PrinterException e) {
            }
        }
    }

    /**
     * Only reads the picture (image stays null where it cannot be read), so the page can be
     * rendered without a print job.
     */
    TOOLpteprint(String path) {
        this.path = path;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
        }
    }

    public int print(Graphics g, PageFormat pf, int pagenum) throws PrinterException {
        // Only page 0 exists.
        if (pagenum >= 1) return NO_SUCH_PAGE;
        int iw = image.getWidth(null);
        int ih = image.getHeight(null);
        // The tighter of the two fits keeps the aspect; the picture is centred on the page.
        double s = Math.min(pf.getImageableWidth() / iw, pf.getImageableHeight() / ih);
        // For example, a 1000 x 700 picture on a 720 x 540 area gives s = min(0.72, 0.77) = 0.72.
        // It is drawn at 720 x 504, 18 below the top of the area.
        int w = (int) (iw * s), h = (int) (ih * s);
        int x = (int) (pf.getImageableX() + (pf.getImageableWidth() - w) / 2);
        int y = (int) (pf.getImageableY() + (pf.getImageableHeight() - h) / 2);
        g.drawImage(image, x, y, w, h, null);
        return PAGE_EXISTS;
    }
}
