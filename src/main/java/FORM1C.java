/*
 * Renders a convex solid in a Swing panel as a rotatable, flat-shaded picture. Each face is the
 * plane where a point's dot product with that face's normal equals 1. All methods share the
 * normals in u and the vertex coordinates in v, while the face list v1 holds only indices into v.
 * Because rotate turns u and v by the same matrix, v1 stays valid after a drag and only a repaint
 * is needed. findVertices must run before collectFaces, and both before the first paint, since
 * update reads faceCount, scale and v1.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Draws a convex crystal form from face normals: findVertices builds the vertices, collectFaces and
 * orderFaceVertices group them per face into v1, and update draws them with flat shading.
 */
class FORM1C extends JPanel implements MouseMotionListener,MouseListener
{
              /**
               * Supplies highlightColor and crystal.javaMetal, which update reads on every paint.
               */
              FORM1 owner;
   Graphics g;
	double rad=0.017453293;
	int nc,nd;
	Image im;
	Graphics img;
   /**
    * Screen position, in pixels, of the solid's origin; ox also sets the target size used for
    * scale.
    */
   int ox=140;
   int oy=140;
	int pw=300;
	int ph=280;
         /**
          * Face normals, one row per face, up to 120.
          */
         float [][] u=new float[120][3];
         /**
          * Vertex coordinates, up to 500; column 3 keeps the index the vertex got in findVertices.
          */
         float [][] v=new float[500][4];
         int vertexCount;
         int np;
         int faceCount=0;
         /**
          * Set by invert: 0 after a successful inversion, 1 when the determinant is near zero;
          * callers read it right after each call.
          */
         int ns=1;
         /**
          * Flat face list: for each face a vertex count followed by that many indices into v; room
          * for 120 faces of 24 vertices, the most collectFaces keeps.
          */
         int v1[]=new int[120*25];
        /**
         * Pixels per model unit, set by findVertices so the largest vertex coordinate maps to 65%
         * of ox.
         */
        float scale;
        /**
         * Last mouse position, set on press and after each handled drag event, so each event
         * rotates by the change since the previous one.
         */
        int pX=0;
        int pY=0;
        /**
         * Light direction, normalised in the constructor, used by shade.
         */
        float [] d={1, -1, 1};
        public FORM1C(FORM1 o)
   {
   owner=o;
         g=getGraphics();
         setSize(pw,ph);
         addMouseListener(this);
		   addMouseMotionListener(this);
         // Normalise once so the dot product in shade stays between -1 and 1.
         d=normalize(d);
	}
         float q(float a)
         {
         return a*a;
         }
         float sr(float q)
         {
         return (float)Math.sqrt(q);
         }
	float co(double a)
         {
         return (float)Math.cos(a);
         }
	float si(double a)
         {
         return (float)Math.sin(a);
         }
	float nl(int a)
         {
         return (int)(Math.log(a)/Math.log(Math.E));
         }
         int rd(float a)
         {
         return Math.round(a);
         }
         float ab(float a)
         {
         return Math.abs(a);
         }
       float ac(double a)
         {
         return (float)Math.acos(a);
         }
         int sn(double a)
         {
         int r=1;
         if(a<0) 
         r=-1;
         return r;
         }
         // Shades the colour by the angle between the face normal and the light direction
         Color shade(float[] a,Color c)
         {
         int r,gg,b;
         // For a unit normal the dot product lies in [-1, 1], so f ranges from 55/255 to 1; a dot
         // of 0.5 gives 205/255, turning a red of 200 into 160.
         float f=(155+100*(d[0]*a[0]+d[1]*a[1]+d[2]*a[2]))/255f;
         r=(int)Math.min(255,c.getRed()*f);
         gg=(int)Math.min(255,c.getGreen()*f);
         b=(int)Math.min(255,c.getBlue()*f);
         return new Color(Math.max(0,r),Math.max(0,gg),Math.max(0,b));
         }
         float[] normalize(float[] r)
         {
         float m=sr(q(r[0])+q(r[1])+q(r[2]));
         float [] t=new float[3];
         if(m==0) 
         {
         t[0]=0;
         t[1]=0;
         t[2]=0;
         }
         else
         {
         t[0]=r[0]/m;
         t[1]=r[1]/m;
         t[2]=r[2]/m;
         }
         return t;
         }
         boolean isInside(float[] p)
         {
         // A point is inside when its dot product with every face normal is at most 1; the extra
         // 0.0001 stops vertices lying on a plane from being rejected by rounding.
         float s=1.0001f;
         for(int i=0;i<faceCount;i++)
         {
         float k=0;
           for(int j=0;j<3;j++)
             k=k+p[j]*u[i][j];
           if(k>s)return false;
         }
         return true;
        }
         // Inverts a 3x3 matrix; ns is set to 1 when it is singular
         float[][] invert(float[][] a)
         {
         float d1,d2;
         float [][] b=new float[3][3];
            // Determinant by cofactor expansion along the first row; if its size is below 1e-6,
            // the three planes are treated as not meeting in one point and b stays all zeros.
            d1=a[0][0]*(a[1][1]*a[2][2]-a[1][2]*a[2][1])+
               a[0][1]*(a[1][2]*a[2][0]-a[1][0]*a[2][2])+
               a[0][2]*(a[1][0]*a[2][1]-a[1][1]*a[2][0]);
            if(ab(d1)<1.e-6)
            {
            ns=1;
            }
            else
            {
            ns=0;
   // The cyclic indices i, j and m, n pick the 2x2 minor for entry (k, h) with its sign built in;
   // storing it at b[h][k] transposes the cofactors, so b is the inverse.
   for(int k=1;k<=3;k++)
   {
   int i=k%3+1;int j=i%3+1;
   for(int h=1;h<=3;h++)
   {
   int m=h%3+1;int n=m%3+1;
   d2=a[i-1][m-1]*a[j-1][n-1]-a[i-1][n-1]*a[j-1][m-1];
   b[h-1][k-1]=d2/d1;
   }
   }
         }
         return b;
         }
         // Intersects every triple of face planes to find the vertices of the form
         void findVertices(float[][] m,int ixo)
         {
         int i,j,k;
         float [][] p=new float[3][3];
         float abc=0;
         float [] r=new float[3];
   int nn=0;
   int pass=1;
	double dt=0.001;
         vertexCount=0;
         faceCount=ixo;
         for(i=0;i<faceCount;i++)
         {
         // Components are shifted so that the third column of m becomes x, the axis update uses
         // for depth and visibility.
         u[i][0]=m[i][2];
         u[i][1]=m[i][0];
         u[i][2]=m[i][1];
         }
         // Each unordered triple of planes is tried once, so n faces need n(n-1)(n-2)/6 solves; 6
         // faces give 20.
         for(i=0;i<(faceCount-2);i++)
         {
         for(j=i+1;j<(faceCount-1);j++)
         {
         for(k=j+1;k<faceCount;k++)
         {
         p[0][0]=u[i][0];p[0][1]=u[i][1];p[0][2]=u[i][2];
         p[1][0]=u[j][0];p[1][1]=u[j][1];p[1][2]=u[j][2];
         p[2][0]=u[k][0];p[2][1]=u[k][1];p[2][2]=u[k][2];
         p=invert(p);
         if(ns==0)
         {
         // Summing each row of the inverse gives r = inverse times (1,1,1), the one point lying on
         // all three planes.
         r[0]=p[0][0]+p[0][1]+p[0][2];
         r[1]=p[1][0]+p[1][1]+p[1][2];
         r[2]=p[2][0]+p[2][1]+p[2][2];
         pass=1;
         if(isInside(r))
         for(int g=0;g<vertexCount;g++)
         {
         // A candidate within 0.001 of a stored vertex in every coordinate is a duplicate, as
         // happens where more than three planes meet at one corner; points near the origin are
         // also rejected below.
         if((ab(v[g][0]-r[0])<dt)&&
         (ab(v[g][1]-r[1])<dt)&&
         (ab(v[g][2]-r[2])<dt))pass=0;
         }
         else pass=0;
         if((pass==1)&&((ab(r[0])>dt)||(ab(r[1])>dt)||(ab(r[2])>dt)))
         {
         v[vertexCount][0]=r[0];
         v[vertexCount][1]=r[1];
         v[vertexCount][2]=r[2];
         v[vertexCount][3]=vertexCount;
         vertexCount++;
         if(ab(r[0])>abc)abc=ab(r[0]);
         if(ab(r[1])>abc)abc=ab(r[1]);
         if(ab(r[2])>abc)abc=ab(r[2]);
         }
         }
         }
         }
         }
         // With ox 140 and a largest coordinate of 2, scale is 140/2*0.65 = 45.5 pixels per unit.
         scale=(float)(ox/abc*0.65);
         }
        // Collects the vertices lying on each face plane into v1
        void collectFaces()
        {
        int [] y=new int[25];
	double dt=0.001;
        int l,k;
        int cx=0;
        // np starts at -1 because each write pre-increments it, so the first face's count lands in
        // v1[0].
        np=-1;
        nd=0;
   k=0;
   for(int m=0;m<faceCount;m++)
   {
   k=0;
                for(int s=0;s<vertexCount;s++)
                if(ab(u[m][0]*v[s][0]+
                u[m][1]*v[s][1]+
                u[m][2]*v[s][2]-1.f)<dt)
                {
                if(k<24)
                {
                y[k]=s;
                k=k+1;
                }
                }
                            // Only faces with four or more vertices need ordering, since any order
                            // of three is a triangle; faces with fewer than three still get a
                            // record, so every face has an entry in v1.
                            if(k>3)
                            y=orderFaceVertices(y,k);
                            else if(k<3)
                            cx=cx+1;
         nd=nd+1;
         np=np+1;
         v1[np]=k;
   for(l=0;l<k;l++)
   {
         np=np+1;
                v1[np]=y[l];
   }
   }
        }
	// Orders the vertices of a face so that consecutive ones form its edges
	int[] orderFaceVertices(int iv[],int m)
         {
        float p,x,y,z;
        int j,k,jk=0,ik=0,mk=0,pk,l1;
        int [] iw=new int[25];
        boolean [] iz=new boolean[m];
        boolean [] iw1=new boolean[m];
        if(m<3)return iv;
         // The walk starts at the first given vertex; iz marks vertices already placed and iw1
         // those already tried from the current one, with the start excluded from both.
         iw[0]=iv[0];
         iz[0]=true;
         while(jk<(m-1))
   {
         l1=0;
         for(int ii=0;ii<m;ii++)
         iw1[ii]=false;
         iw1[0]=true;
   while(l1==0)
   {
                k=0;
                do
                {
                  k=k+1;
                }
                while (k<m && (iz[k] || iw1[k]));
                // When every candidate has been tried, the ordering stops: the vertices not yet
                // placed follow in their given order.
                if(k==m){for(int ii=1;ii<m;ii++)if(!iz[ii])iw[++jk]=iv[ii];return iw;}
                iw1[k]=true;
                // (x, y, z) is the cross product of the two vertex vectors, normal to the plane
                // through the origin and both vertices; that plane cuts the face along the line
                // through them.
                x=v[iv[ik]][1]*v[iv[k]][2]-v[iv[k]][1]*v[iv[ik]][2];
                y=v[iv[k]][0]*v[iv[ik]][2]-v[iv[ik]][0]*v[iv[k]][2];
                z=v[iv[ik]][0]*v[iv[k]][1]-v[iv[k]][0]*v[iv[ik]][1];
                    mk=0;
                    pk=0;
   for(j=0;j<m;j++)
   {
                            if (j!=ik && j!=k)
                                        {
                                        // The sign of p tells which side of that line each other
                                        // vertex lies on; a value of exactly 0 counts with the
                                        // negative side.
                                        p=v[iv[j]][0]*x+v[iv[j]][1]*y+v[iv[j]][2]*z;
                                        if(p<=0)mk=mk+1;
                                        else    pk=pk+1;
                                        }
   }
                // all other vertices on one side: ik-k is an edge
                if(mk==0 || pk==0)
                {
                // For a square given as A, C, B, D: trying C from A leaves B and D on opposite
                // sides, so C is passed over; B leaves C and D on one side and is placed next.
                jk=jk+1;
                iw[jk]=iv[k];
                iz[k]=true;
                ik=k;
                l1=1;
                }
   }
         }
         return iw;
         }
	 float[][] rotate(float [][] m,int ax,float an)
         {
         float ai=an*0.017453292f;
         float co1=co(ai);
         float si1=si(ai);
         float [][] t=new float[3][3];
         float [] g=new float[3];
         // ax 1, 2 and 3 select rotation about x, y and z; t multiplies each row as a column
         // vector.
         if(ax==1)
         {
         t[0][0]=1;t[1][0]=0;t[2][0]=0;
         t[0][1]=0;t[1][1]=co1;t[2][1]=si1;
         t[0][2]=0;t[1][2]=-si1;t[2][2]=co1;
         }
         else if(ax==2)
         {
         t[0][0]=co1;t[1][0]=0;t[2][0]=si1;
         t[0][1]=0;t[1][1]=1;t[2][1]=0;
         t[0][2]=-si1;t[1][2]=0;t[2][2]=co1;
         }
         else if(ax==3)
         {
         t[0][0]=co1;t[1][0]=-si1;t[2][0]=0;
         t[0][1]=si1;t[1][1]=co1;t[2][1]=0;
         t[0][2]=0;t[1][2]=0;t[2][2]=1;
         }
         for(int i=0;i<faceCount;i++)
         {
         for(int j=0;j<3;j++){g[j]=0;}
         for(int j1=0;j1<3;j1++)
         {
         for(int k=0;k<3;k++)
         {
         g[j1]=g[j1]+t[j1][k]*u[i][k];
         }
         }
         for(int i1=0;i1<3;i1++){u[i][i1]=g[i1];}
         }
         // Only the first vertexCount rows of m are turned; the callers in this class pass v.
         for(int i=0;i<vertexCount;i++)
         {
         for(int j=0;j<3;j++){g[j]=0;}
         for(int j1=0;j1<3;j1++)
         {
         for(int k=0;k<3;k++)
         {
         g[j1]=g[j1]+t[j1][k]*m[i][k];
         }
         }
         for(int i1=0;i1<3;i1++){m[i][i1]=g[i1];}
         }
         return m;
	 }
     public void paint(Graphics g)
     {
     update(g);
     }
     public void update(Graphics g)
   {
         // il walks v1 in the order collectFaces wrote it, so the faces must be visited in the same order.
         int i,il=-1;
         Color bc=owner.highlightColor;
         // The whole form is drawn off screen and copied in one drawImage call, so the panel does
         // not show a partly drawn form.
         im=createImage(pw,ph);
         img=im.getGraphics();
if(owner.crystal.javaMetal)img.setColor(getBackground());
else img.setColor(new Color(192,192,192));
         img.fillRect(0,0,getSize().width,getSize().height);
         img.setColor(bc);
   for(int j=0;j<faceCount;j++)
   {
                 Polygon k=new Polygon();
                 il=il+1;
                 i=v1[il];
   for(int jk=0;jk<i;jk++)
   {
                 il=il+1;
                 int nc=v1[il];
           // Projection drops x: model y becomes screen x, and model z becomes screen y, flipped
           // because screen y grows downward.
           k.addPoint((int)(ox+v[nc][1]*scale),
           (int)(oy-v[nc][2]*scale));
   }
                 // draw only faces turned towards the viewer
                 if((u[j][0]>=0)&&(k.npoints>2))
                 {
         // The darker outline keeps edges visible between neighbouring faces of similar shade.
         Color fc=shade(u[j],bc);
                 img.setColor(fc);
                 img.fillPolygon(k);
                 img.setColor(fc.darker());
                 img.drawPolygon(k);
         }
         }
   g.drawImage(im,0,0,this);
   img.dispose();
       }
	  public void mouseDragged(MouseEvent e)
    {
    int x=e.getX();
    int y=e.getY();
	    if (SwingUtilities.isRightMouseButton(e))
    {
    // Right drag spins about x, the depth axis, with horizontal and vertical moves added; with pw
    // 300 each pixel is 360/300*0.8 = 0.96 degrees, so 10 pixels turn 9.6 degrees.
    float a=(float)(((y-pY)*360.f/pw+(x-pX)*360.f/pw)*0.8);
    // Turns under 0.1 degree are skipped, but pX and pY are still updated.
    if(ab(a)>.1)
    v=rotate(v,1,a);
    pX=x;
    pY=y;
    }
    else if (SwingUtilities.isLeftMouseButton(e))
    {
    // Left drag: horizontal movement turns about z and vertical movement about y, each at 0.96
    // degrees per pixel.
    float c=(float)((-y+pY)*360.f/pw*0.8);
    float b=(float)((-x+pX)*360.f/pw*0.8);
    if(ab(b)>.1)v=rotate(v,3,b);
    if(ab(c)>.1)v=rotate(v,2,c);
    pX=x;
    pY=y;
    }
    repaint();
    }
    public void mousePressed(MouseEvent e) {
    pX=e.getX();
    pY=e.getY();
    }
     public void mouseMoved(MouseEvent e) {}
     public void mouseExited(MouseEvent e) {}
     public void mouseEntered(MouseEvent e) {}
     public void mouseReleased(MouseEvent e) {}
     public void mouseClicked(MouseEvent e) {}
     /**
      * Prints the three components on one line to standard output, separated by spaces.
      */
     void printVector(float[] a) 
     {
     System.out.print(a[0]);
     System.out.print(" ");
     System.out.print(a[1]);
     System.out.print(" ");
     System.out.println(a[2]);
     }
}
