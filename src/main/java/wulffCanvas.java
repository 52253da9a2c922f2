/*
 * Draws a Wulff (stereographic) net on a Swing panel and plots a chosen pole together with all
 * poles equivalent to it under symmetry. A press or drag inside the net circle turns the pixel
 * into a unit direction. equivalentPoles then applies the parent form's symmetry matrices to that
 * direction until no new directions appear. The result is kept in vector and nopoints, which
 * update draws into an off-screen image. The symmetry field must be set before equivalentPoles
 * reaches its group checks, and releasing the mouse hands the pole list to the parent form.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;


class wulffCanvas extends JPanel
   implements MouseMotionListener, MouseListener
{
     
     FORM1 prnt;
     Graphics canvasGraphics;
     double degree=Math.PI/180.0;
     Image  memory_image;
     Graphics  memory_g;
     /**
      * The net is centred at (140,140) with radius 130, so it leaves a 10-pixel margin at the top
      * of the 300x280 panel.
      */
     int posx=140,posy=140,radius=posy-10;
     String symmetry;
     int  winw=300, winh=280;
     /**
      * Holds up to 120 unit vectors; equivalentPoles never grows its list past 120 symmetry
      * images.
      */
     float [][] vector=new float[120][3];//a kijelolt pontokat tartalmazo tomb	
     int nopoints=0; //a kijelolt pontok szama
     
  public void clear()
   {
    nopoints=0; 
     repaint();
   }
      
   public wulffCanvas(FORM1 f)
   { 
    prnt=f;
    canvasGraphics=this.getGraphics();
    this.addMouseListener(this);
    this.addMouseMotionListener(this); 
    this.setSize(winw,winh);
   }
   
   float sq(float x) {
    return x*x;
   }
   
   float sqrt(float x) {
    return (float)Math.sqrt((double)x);
   }
  
   float cos(double degree ) {
    return (float)Math.cos(degree);
   }

   float sin(double degree) {  
    return (float)Math.sin(degree);
   }
   
  float ln(int a) {
    return (int)(Math.log(a)/Math.log(Math.E ));
   }  
   
  int rund(float a)
  { return Math.round(a);
  }
  
  float realabs( float x)
       {  return Math.abs(x);}
  
  float acos( double a)
     {   return (float)Math.acos(a);}
     
  int sign(double a)
   {  
      if(a<0.0)return(-1);
      return(1); 
   }
  
  void drawcircle(Graphics g,double x, double y,double r)
   {
    g.drawOval((int)(x-r), (int)(y-r), (int)(2*r), (int)(2*r));
   } 
  void fillcircle(Graphics g,double x, double y,double r)
    {
       g.fillOval((int)(x-r), (int)(y-r), (int)(2*r), (int)(2*r));
    } 
  
  /**
   * Returns a new unit vector in the direction of v; a zero vector comes back as zero instead of
   * dividing by zero.
   */
  float[] normal(float[] v)
      {
        float abs;
        abs=this.sqrt(this.sq(v[0])+this.sq(v[1])+this.sq(v[2]));
        float b[]=new float[3];
        if(abs==0.0)
          {
           b[0]=0.0f;
           b[1]=0.0f;
           b[2]=0.0f;
          } else
               {
                b[0]=v[0]/abs;
                b[1]=v[1]/abs;
                b[2]=v[2]/abs;
               } 
      return b;
      }
    
// High level
// print information on the current Wulff diagram
// called: update()
  void plot_net(Graphics g)
    {
     Color color;
     Color black=prnt.panelColor;
     // The background is filled first, and later grid lines reuse the same colour so they show as
     // gaps on the highlighted disc.
     if(prnt.crystal.javaMetal)
        color=this.getBackground();
     else
          color=new Color(192,192,192);
     int i;
     double grid,x,y;
     int angle;
     g.setColor(color);
     g.fillRect(0,0,winw,winh);
     g.setColor(prnt.highlightColor);
     fillcircle(g,posx,posy,radius);
     // For i = 1..8 (10° to 80°), the first pair of circles has centres R·tanθ off the horizontal
     // axis and radius R/cosθ, so they pass through the top and bottom of the net. The second pair
     // has centres R/sinθ off the vertical axis and radius R·cotθ. For i=1 the first pair is
     // offset by about 23 pixels with radius about 132.
     for(i=1;i<=8;i++)
      {  
       grid=(i*10)*degree;
       x=1.0/Math.cos(grid);
       y=1.0/Math.tan(grid);
       angle=360-(90-10*i);
       g.setColor(color);
       drawcircle(g,(posx+radius*Math.tan(grid)),posy,radius*x);
       drawcircle(g,(posx-radius*Math.tan(grid)),posy,radius*x);
       drawcircle(g,posx,(posy+radius/Math.sin(grid)),radius*y);
       drawcircle(g,posx,(posy-radius/Math.sin(grid)),radius*y);
     }
   g.drawLine(posx,(posy+radius),posx,(posy-radius));
   g.drawLine((posx-radius),posy,(posx+radius),posy);
   g.setColor(color.darker());
   drawcircle(g,posx,posy,radius);
   g.drawString("Wulff net",10,winh-10);
   g.setColor(Color.red);
   g.drawString(prnt.addedPolesText,winw/2+25,10); 
   g.drawString(prnt.currentGroup,winw-60,winh-10);
  } 
  
  void printVout(float[] v)
  {   // prints a vector to the console
     System.out.println("vout: "+v[0]+" "+v[1]+" "+v[2]);
  } 
 
  void printVout(String nev,float[] v)
  {     
     System.out.println(nev+": "+v[0]+" "+v[1]+" "+v[2]);
  }  
   
  
 public void paint(Graphics g) 
  {
   update(g);
  }
 
 public void update(Graphics g) 
  {    
   // The net and poles are drawn into a fresh off-screen image and copied to the screen in one
   // step; paint delegates here so both paths draw the same way.
   memory_image = this.createImage(winw,winh);
   memory_g = memory_image.getGraphics();
   this.plot_net(this.memory_g);
   memory_g.setColor(prnt.highlightColor.darker());
   
   for(int i=0;i<nopoints;i++)
     {
      // Upper-hemisphere poles are projected as x/(1+z) and drawn filled; lower ones as x/(1−z)
      // and drawn open, so both land inside the circle. For example (1,0,0) maps to the rim at
      // (270,140).
      if(vector[i][2]>=0)
       fillcircle(memory_g,posx+vector[i][0]/(1+vector[i][2])*radius,
                           posy-vector[i][1]/(1+vector[i][2])*radius,3.0);
      else
       drawcircle(memory_g,posx+vector[i][0]/(1-vector[i][2])*radius,
                         posy-vector[i][1]/(1-vector[i][2])*radius,5.0);
     }
   g.drawImage(memory_image, 0, 0, this);
   memory_g.dispose();
  }
      
  float[][] equivalentPoles(float[] t, int n, int j)
   {
    /* Ennek a fuggvenynek a feladata a kijelolt pontbol kiindulva
    * eloallitja az osszes szimmetriaegyenerteku pontot
    */
   float[][] a=new float[120][3];
   // c2 is the index of the last filled row in a, not a count, until it is incremented after the
   // loop.
   int c2=0,cc2;
   float delta=0.01f;
   float[]b2=new float[3];
   float[]b1=new float[3];
   float[][] c3 =new float [130][3];

   a[0][0]=t[0];
   a[0][1]=t[1];
   a[0][2]=t[2];
   
   for(int m=0;m<prnt.generatorCount;m++) //a szimmetria operaciok szama
     {
      // The snapshot into c3 limits this generator's pass to points that existed before it began;
      // later generators see every point.
      cc2=c2;
      for(int i=0;i<=c2;i++)
        {
         c3[i][0]=a[i][0];
         c3[i][1]=a[i][1];
         c3[i][2]=a[i][2];
        }
      for(int i=0;i<=cc2;i++) //az eletozo pontok szama
        {
         int test=0;
         b1[0]=c3[i][0];//a kijelolt pont pillanatnyi erteke
         b1[1]=c3[i][1];
         b1[2]=c3[i][2];
         // Applies generator m repeatedly to the point until the image returns to the start or
         // hits a known point, appending each new image. This collects the whole cycle of that
         // operation.
         do
          {
           for(int k=0;k<3;k++) 
	    b2[k]=0.0f;
//matrix-vector multiply
           for(int p=0;p<3;p++)//b2=C*b1	
            {
             for(int k=0;k<3;k++)
              b2[p]+=prnt.symmetryMatrices[m][p][k]*b1[k];
            }
           if((realabs(c3[i][0]-b2[0])<delta)&&
             (realabs(c3[i][1]-b2[1])<delta)&&
             (realabs(c3[i][2]-b2[2])<delta))
             {
              test=1;
             }else {
                   for(int s=0;s<=c2;s++)
                    {
                     if((realabs(a[s][0]-b2[0])<delta)&&
                       (realabs(a[s][1]-b2[1])<delta)&&
                       (realabs(a[s][2]-b2[2])<delta))
                        test=1;
                    }             
                   if(test==0)
                      {
                       // Zero vectors are never stored, and the c2<119 bound keeps a within its
                       // 120 rows.
                       if((c2<(120-1))&&(!((b2[0]==0)&&(b2[1]==0)&&(b2[2]==0))))                          {
                        c2++;
                        a[c2][0]=b2[0];
                        a[c2][1]=b2[1];
                        a[c2][2]=b2[2];
                       }  
                      }  
                  } // ez a jobb oldali klapni a "if" strukturahoz tartozik
                      b1[0]=b2[0];
                      b1[1]=b2[1];
                      b1[2]=b2[2];
         } while(test==0);
      }
    }     
         
  // Turns the last index into the number of poles.
  c2++;
  nopoints=c2;
  prnt.addedPolesText="";
//poles (001),(00-1) to be added if missing
  int have001=0;
  // If every pole has |z| ≤ 0.02, the set lies on the equator and the poles (001) and (00-1) are
  // appended. For example, (1,0,0) under a 4-fold z axis gives four equator poles, so nopoints
  // becomes 6.
  for(int s=0;s<nopoints;s++)
   if(this.realabs(a[s][2])>0.02) 
    {
     have001=1;
     break;
    }

  if(have001==0)
  {
   a[nopoints][0]=0.0f;a[nopoints][1]=0.0f;a[nopoints][2]=1.0f;
   nopoints++;
   a[nopoints][0]=0.0f;a[nopoints][1]=0.0f;a[nopoints][2]=-1.0f;
   nopoints++;
   prnt.addedPolesText="(001),(00-1) added";
   return(a);
  }  
  // Groups named by these dotted tokens in symmetry only get (00-1) added, and only if the equator
  // test above did not already return.
  if((symmetry.indexOf(".3.")!=-1)||(symmetry.indexOf(".4.")!=-1)||(symmetry.indexOf(".6.")!=-1)
 ||(symmetry.indexOf(".mm2.")!=-1)||(symmetry.indexOf(".3m.")!=-1)||(symmetry.indexOf(".4mm.")!=-1)
 ||(symmetry.indexOf(".6mm.")!=-1)
 )
  {
  a[nopoints][0]=0.0f;a[nopoints][1]=0.0f;a[nopoints][2]=-1.0f;
  nopoints++;prnt.addedPolesText="(00-1) added";return(a);            
  }     
  return(a);
  }
   
  void plot_pole(int x, int y)
   {
    // that point was selected
    float tmp[]=new float[3];
    // this point is inside the circle
    nopoints=1;
    // Screen pixels are scaled to the unit disc, with y negated because screen y grows downward.
    float mouseX=(float)(x-posx)/radius;
    float mouseY=(float)(-y+posy)/radius;
    // Inverse stereographic projection: (X,Y) with r²=X²+Y² maps to (2X,2Y,1−r²)/(1+r²). The
    // centre gives (0,0,1) and the rim point X=1 gives (1,0,0).
    tmp[0]=2*mouseX/(1+sq(mouseX)+sq(mouseY)); //x
    tmp[1]=2*mouseY/(1+sq(mouseX)+sq(mouseY)); //y
    tmp[2]=(1-sq(mouseX)-sq(mouseY))/(1+sq(mouseX)+sq(mouseY)); //z
    // vector and nopoints are both replaced by equivalentPoles, so the earlier nopoints=1 does not
    // survive.
    vector=equivalentPoles(this.normal(tmp),prnt.generatorCount,prnt.groupOrder); 
    repaint();
  }

 void give_pole(float[] tmp)
   {
    nopoints=1;
/* a vtmp -nek formalisan normalva kellene lennie*/
    float[] vtmp=normal(tmp);
    printVout("GIVE_POLE ", vtmp);
    vector=equivalentPoles(vtmp,prnt.generatorCount,prnt.groupOrder);
    prnt.refreshWulff();
    repaint();
   }
   
 public void mouseDragged(MouseEvent e)
  {
   // Only points at or inside the net radius are used, since the inverse projection is meant for
   // the unit disc.
   if(sqrt(sq(e.getX()-posx)+sq(-e.getY()+posy))<=radius)
   plot_pole(e.getX(), e.getY());
  }
    
  public void mousePressed(MouseEvent e){
    if(sqrt(sq(e.getX()-posx)+sq(-e.getY()+posy))<=radius)
      {
       plot_pole(e.getX(), e.getY());
      }
  }
  
  public void mouseMoved(MouseEvent e){
  }    
  
  public void mouseExited(MouseEvent e){
  }
  
  public void mouseEntered(MouseEvent e){
  }
  
  public void mouseReleased(MouseEvent e){
    // On release, the parent receives the current pole list and count, then refreshes.
    prnt.showMatrixRows(vector,nopoints,0);
    prnt.refreshWulff();
  }
  
  public void mouseClicked(MouseEvent e){
  }
}
