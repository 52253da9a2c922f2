/*
 * Draws a Wulff net and plots direction vectors on it by stereographic projection, rendering each
 * repaint into an off-screen image before copying it to the panel. setPoints stores the vectors
 * and repaints. update paints the background, grid, label and points, taking per-point colours and
 * display settings from owner. drawGrid resets centerX, centerY and radius from the panel width,
 * so the plotting that follows it in update uses the same geometry.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

public
//=============================================================================
//
class JCRYSTALwulff extends JPanel
//
//=============================================================================
implements MouseMotionListener, MouseListener {

JCRYSTAL3 owner;
Graphics graphics;

double degToRad = Math.PI / 180.0;

Image buffer;
Image atomImage=null;
Graphics2D bufferGraphics;

int centerX=130;
int centerY=centerX+10;
int radius = centerY-10;
String label;
int canvasWidth=300, canvasHeight=canvasWidth-20;

/**
 * Each row is a vector x, y, z: x picks the hemisphere, y runs right on the net and z runs up.
 */
float[][] points=new float[120][3];
int pointCount=0;
Color fillColor=new Color(200,178,247);
/**
 * When false, no per-point colour is set, so every point takes fillColor.darker(), the last colour
 * set before the point loops in update.
 */
boolean filled=true;
boolean showLines=false;
int projectionMode=2; //0=points with x<0,1=points with x>=0,2=both

public void clearPoints()
{
pointCount=0;
repaint();
}

public JCRYSTALwulff(JCRYSTAL3 crystal3)
{
owner=crystal3;
graphics=this.getGraphics();
addMouseListener(this);
addMouseMotionListener(this);
}

float square(float x) {
	return (x * x);
}

float sqrt(float f){
	return (float) Math.sqrt(f);
}

float cosF(double a) {
	return (float) Math.cos(a);
}

float sinF(double a) {
	return (float) Math.sin(a);
}

float lnOf(int a)
{
	return (int)(Math.log((double)a) / Math.log(Math.E));
}

int round(float f){
	return Math.round(f);
}

float abs(float f){
	return Math.abs(f);
}

float acosF(double a){
	return (float) Math.acos(a);
}

int sign(double a){
	if (a<0) return -1;
	else return 1;
}

void drawCircle(Graphics g, double cx, double cy, double radius) {
	g.drawOval((int)(cx-radius), (int)(cy-radius), (int)(2.0*radius), (int)(2.0*radius));

}

void fillCircle(Graphics g, double cx, double cy, double radius) {
	g.fillOval((int)(cx-radius), (int)(cy-radius), (int)(2.0*radius), (int)(2.0*radius));

}

/**
 * Returns a new unit-length array; a zero vector gives (0,0,0) rather than dividing by zero.
 */
float[] normalize(float[] a) {
	float[] norm = new float[3];
	float distance = sqrt(square(a[0])+square(a[1])+square(a[2]));
	if (distance==0) {
		norm[0]=0.0F;norm[1]=0.0F;norm[2]=0.0F;
	}
	else {
		norm[0] = a[0]/distance;
		norm[1] = a[1]/distance;
		norm[2] = a[2]/distance;
	}

	return norm;
}
//-----------------------------------------------------------------------------

void drawGrid(Graphics2D g){

// The net's bounding box starts at centerX-radius = 2 and centerY-radius = 12. The clip below
// shares that corner and is one pixel wider, so the rim is not cut. A width of 260 gives centre
// (130,140) and radius 128.
centerX=this.getSize().width/2;
centerY=centerX+10;
radius = centerX-2;

Shape savedClip=g.getClip();
g.clip(new Ellipse2D.Float(2,12,radius+radius+2,radius+radius+2));


Color c =Color.white;
// Step i covers 10*i degrees. The first two circles, centred r*tan off the centre with radius
// r*sec, pass through the top and bottom poles: r 128 at 10 degrees gives offset 22.6 and radius
// 130.0 = sqrt(22.6²+128²). The last two, centred r/sin above and below with radius r*cot, are
// small circles around those poles.
for (int i=1; i<=8; i++) {
	double rad=i*10*degToRad;
	double secant = 1.0/Math.cos(rad);
	double cotangent = 1/Math.tan(rad);
	int angleY = 360-(90-(i*10));

	g.setColor(c);

	drawCircle(g, (double) centerX+(radius*Math.tan(rad)), (double)centerY, radius*secant);

	drawCircle(g, (double)centerX-(radius*Math.tan(rad)), (double)centerY, radius*secant);

	drawCircle(g, (double)centerX, (double)centerY+(radius/Math.sin(rad)), radius*cotangent);

	drawCircle(g, (double)centerX, (double)centerY-(radius/Math.sin(rad)), radius*cotangent);

}
g.drawLine(centerX,centerY+radius,centerX,centerY-radius);
g.drawLine(centerX-radius,centerY,centerX+radius,centerY);
g.setColor(c.darker());
drawCircle(g, (double)centerX, (double)centerY,radius);

// Restoring the clip lets the label and the points drawn after drawGrid reach outside the disc.
g.setClip(savedClip);
}

//=============================================================================
//	P R I N T 	M E T H O D S
//-----------------------------------------------------------------------------*/

void printVector(float a[]){
System.out.print(a[0]);System.out.print(" ");
System.out.print(a[1]);System.out.print(" ");
System.out.println(a[2]);
}

float vectorLength(float a[]){
return sqrt(square(a[0])+square(a[1])+square(a[2]));
}

//=============================================================================
//	P A I N T 	M E T H O D S
//-----------------------------------------------------------------------------*/

public void paint(Graphics g) {
    update(g);
}


/**
 * Update the screen.
 */
public void update(Graphics g) {
	buffer=createImage(canvasWidth,canvasHeight);
	bufferGraphics=(Graphics2D)buffer.getGraphics();

    // Antialiasing is on only while owner has no animation thread and its canvas asks for it.
    if((owner.animThread==null) && owner.canvas.antialias)
	bufferGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if(atomImage==null) atomImage=new MakeAtomImage(100,100,100).image;


	if(owner.javaMetal)
	    bufferGraphics.setColor(this.getBackground());
	else
	    bufferGraphics.setColor(new Color(192,192,192));
	bufferGraphics.fillRect(0, 0, this.getSize().width, this.getSize().height);
	drawGrid(bufferGraphics);


	bufferGraphics.setColor(fillColor.darker());
	bufferGraphics.drawString("Wulff net",10,canvasHeight-10);

	// Points with x<0 are projected from (1,0,0): a unit vector lands at (y/(1-x), z/(1-x)) times
	// radius from the centre, so (-1,0,0) hits the centre. z is subtracted because screen y grows
	// downward. These points are drawn before the atom image, which goes on top of them.
	if (projectionMode==0 || projectionMode==2) {
	      for (int i=0;i<pointCount;i++) {
		if (points[i][0]<0) {
		if (filled) bufferGraphics.setColor(owner.editor.colors[i]);
		this.fillCircle(bufferGraphics,(double)(centerX+(points[i][1]/(1-points[i][0]))*radius),(double)(centerY-(points[i][2]/(1-points[i][0]))*radius),4);
		if (showLines) bufferGraphics.drawLine(centerX,centerY,(int)(centerX+(points[i][1]/(1-points[i][0]))*radius),(int)(centerY-(points[i][2]/(1-points[i][0]))*radius));
		}}}

		bufferGraphics.drawImage(atomImage,2,12,radius+radius,radius+radius,this);

	// Points with x>=0 divide by 1+x and are drawn after the image. For example, (0,0.6,0.8) at
	// radius 128 lands at centerX+76.8, centerY-102.4.
	if (projectionMode==1 || projectionMode==2) {
	      for (int i=0;i<pointCount;i++) {
		if (points[i][0]>=0) {
		if (filled) bufferGraphics.setColor(owner.editor.colors[i]);
		this.fillCircle(bufferGraphics,(double)(centerX+(points[i][1]/(1+points[i][0]))*radius),(double)(centerY-(points[i][2]/(1+points[i][0]))*radius),3);
		if (showLines) bufferGraphics.drawLine(centerX,centerY,(int)(centerX+(points[i][1]/(1+points[i][0]))*radius),(int)(centerY-(points[i][2]/(1+points[i][0]))*radius));
		}}}


	if(owner.javaMetal)
	    g.setColor(this.getBackground());
	else
 	    g.setColor(new Color(192,192,192));
	g.fillRect(0, 0, this.getSize().width, this.getSize().height);
	g.drawImage(this.buffer, 0, 0, this);
}

/**
 * Keeps the caller's array, not a copy. count must not exceed the rows of p or the entries of
 * owner.editor.colors.
 */
public void setPoints(float[][] p, int count) {
points=p;
pointCount=count;
repaint();
}

//=============================================================================
// Mouse Events

public void mouseDragged(MouseEvent e)
{
}

//-----------------------------------------------------------------------------

public void mousePressed(MouseEvent e)
{
// Any mouse press flips between per-point colours and the shared label colour.
filled = !filled;
this.repaint();
}

public void mouseMoved(MouseEvent e)
{
}

//-----------------------------------------------------------------------------

public void mouseReleased(MouseEvent e)
{
}

//-----------------------------------------------------------------------------

public void mouseClicked(MouseEvent e)
{
}

public void mouseExited(MouseEvent e)
{
}
public void mouseEntered(MouseEvent e)
{
}

//=============================================================================


}
