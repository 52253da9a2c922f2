/*
 * Renders the loaded paper model of a JPaperModel as filled and outlined polygons on a portrait
 * page, both on screen and for printing. update does all the drawing. print reuses it by setting
 * printWidth, printHeight and the printing flag, which switch update to the printable size and
 * skip the on-screen page. printCanvas wraps this panel in a one-page Book and prints once the
 * user confirms the dialog.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JPanel;

class
//=============================================================================
//
JPMcanvas extends JPanel
    //
//=============================================================================
    implements Printable
{

Graphics g;
JPaperModel pmodel;
boolean printing=false;
int printWidth, printHeight;
/**
 * Index 0 is the light edge colour for the screen; index 1 is the darker edge colour used on
 * paper.
 */
Color[] colors= {
    new Color(222,222,222), Color.lightGray
};

//-----------------------------------------------------------------------------

public JPMcanvas(JPaperModel pmodel){
    this.pmodel=pmodel;
    g=this.getGraphics();
    this.repaint();
}

//=============================================================================
//	P A I N T 	M E T H O D S
//-----------------------------------------------------------------------------*/

public void paint(Graphics g) {
    this.update(g);
}

//-----------------------------------------------------------------------------

public void update(Graphics g) {
    int pageWidth=this.getSize().width;
    int pageHeight=this.getSize().height;
    if(printing) {
	pageWidth=printWidth;
	pageHeight=printHeight;
    }
    int margin=10;
    // The page keeps height/width at 1.38 inside a 10-pixel margin: a height of 500 gives h 480
    // and w 347, centred horizontally.
    int h=pageHeight-2*(margin);
    int w=(int)(h/1.38);
    int originx=(pageWidth-w)/2, originy=margin;
    int centerX=pageWidth/2;
    int centerY=pageHeight/2;
    Graphics2D g2=(Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

    if(!printing) {
	g2.setColor(this.getBackground());
	g2.fillRect(0,0,pageWidth,pageHeight);
	g2.setColor(Color.white);
	g2.fillRect(originx,originy,w,h);
	g2.setColor(Color.black);
	g2.drawRect(originx,originy,w,h);
    }

    if(!pmodel.loaded) return;

    int pmWidth=pmodel.maxX-pmodel.minX;

    // loadModel centres the points on the origin, so each point is added to the page centre. The
    // smaller of the two fits, times 0.95, keeps the whole model inside the page box with a small
    // border.
    float scale=0.95f*Math.min((float)h/(float)(pmodel.maxY-pmodel.minY),(float)w/(float) pmWidth);


    int[] vertexIndices;
    int i;

    // Outlines are drawn first so filled faces paint over them. Vertex numbers are 1-based, hence
    // the -1.
    for (i=0; i<pmodel.outlines.size(); i++) {
	vertexIndices=(int[])pmodel.outlines.elementAt(i);
	Polygon p=new Polygon();
	for (int j=0; j<vertexIndices.length; j++) {

	    p.addPoint((int)(centerX+scale*pmodel.points[vertexIndices[j]-1][0]),
		    (int)(centerY+scale*pmodel.points[vertexIndices[j]-1][1]));


	}
	if(printing) g2.setColor(colors[1]);
	else g2.setColor(colors[0]);
	g2.drawPolygon(p);
    }
    // In a filled face, element 0 is an index into pmodel.colors and the rest are vertices. Each
    // face is filled and then edged, so its border stays visible against its neighbours.
    for (i=0; i<pmodel.filledFaces.size(); i++) {
	vertexIndices=(int[])pmodel.filledFaces.elementAt(i);
	g2.setColor(pmodel.colors[vertexIndices[0]]);

	Polygon p=new Polygon();
	for (int j=1; j<vertexIndices.length; j++) {
	    p.addPoint((int)(centerX+scale*pmodel.points[vertexIndices[j]-1][0]),

		    (int)(centerY+ scale*pmodel.points[vertexIndices[j]-1][1] ));


	}
	g2.fillPolygon(p);
	if(printing) g2.setColor(colors[1]);
	else g2.setColor(colors[0]);
	g2.drawPolygon(p);
    }


}

//-----------------------------------------------------------------------------

public int print(Graphics g, PageFormat pf, int pagenum) throws PrinterException {
    if(pagenum >=1) return NO_SUCH_PAGE;
    int w=(int)pf.getWidth();
    printWidth=(int)pf.getImageableWidth();
    int h=(int)pf.getHeight();
    printHeight=(int)pf.getImageableHeight();
    double scalex=pf.getImageableWidth()/w;
    double scaley=pf.getImageableHeight()/h;
    Graphics2D g2=(Graphics2D)g;
    // Moving the origin to the imageable area lets update draw from (0,0) as on screen, with the
    // imageable size in place of the panel size. Only page 0 exists.
    g.translate((int)pf.getImageableX(), (int)pf.getImageableY());
    printing=true;
    this.update(g2);
    printing=false;

    g2.dispose();
    return PAGE_EXISTS;
}

//-----------------------------------------------------------------------------

public int getPageCount(){
    return 1;
}

//-----------------------------------------------------------------------------

public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException {
    return new PageFormat();
}

//-----------------------------------------------------------------------------

public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException {
    return this;
}

//-----------------------------------------------------------------------------

public void printCanvas() {
    PrinterJob printjob=PrinterJob.getPrinterJob();

    PageFormat pageformat=new PageFormat();
    pageformat.setOrientation(PageFormat.PORTRAIT);
    Book pbook=new Book();
    pbook.append(this,printjob.defaultPage(),1);
    // setPage replaces the default-page entry appended above with a portrait PageFormat.
    pbook.setPage(0,this,pageformat);
    printjob.setPageable(pbook);

    if (printjob.printDialog()) {
	try {
	    printjob.print();
	} catch (Exception e) {
	}
    }
}

//=============================================================================
}
