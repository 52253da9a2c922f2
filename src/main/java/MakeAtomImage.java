/*
 * Renders a shaded sphere into an off-screen image with sides of 2*radius+1 pixels. Each pixel
 * inside the circle gets a surface normal whose cosine with the normalized light direction scales
 * the base color, and a power-law highlight adds white on top. Pixels just past the rim get fading
 * translucent black. Each constructor sets the lighting fields and then calls render, which leaves
 * the result in image; paint draws nothing.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.JPanel;

/**********************************************************************
The MakeAtomImage class is used to render static atom images
 *
 **********************************************************************/
public class MakeAtomImage extends JPanel
{
  Image image;
  Graphics2D graphics;
  float[] lightDirection = new float[]
      {0, 0, 1};
  /**
   * intensity scales the white highlight, exponent narrows it, and brightness scales the cosine
   * before both the color and the highlight use it.
   */
  float intensity = 0.3f, exponent = 10f, brightness = 1f;
  int radius = 80;

  public MakeAtomImage(int r, int g, int b)
  {
    render(r, g, b);
  }

  public MakeAtomImage(Color color)
  {
    render(color.getRed(), color.getGreen(), color.getBlue());
  }

  public MakeAtomImage(Color color, float[] lightDirection,
                       float intensity, float exponent, float brightness)
  {
    this.exponent = exponent;
    this.intensity = intensity;
    this.brightness = brightness;
    // The array passed in must have at least three elements; only the first three are read.
    this.lightDirection[0] = lightDirection[0];
    this.lightDirection[1] = lightDirection[1];
    this.lightDirection[2] = lightDirection[2];
    render(color.getRed(), color.getGreen(),
           color.getBlue());
  }

  public MakeAtomImage(Color color, float[] lightDirection,
                       float intensity, float exponent, float brightness, int radius)
  {
    // radius is set before render because it fixes the image size and the sphere outline.
    this.radius = radius;
    this.exponent = exponent;
    this.intensity = intensity;
    this.brightness = brightness;
    this.lightDirection[0] = lightDirection[0];
    this.lightDirection[1] = lightDirection[1];
    this.lightDirection[2] = lightDirection[2];
    render(color.getRed(), color.getGreen(),
           color.getBlue());
  }

  void render(int red, int green, int blue)
  {
    graphics = (Graphics2D) this.getGraphics();
    float[] vector = new float[3];
    float[] Normal = new float[3];
    // Every sphere pixel is drawn at alpha 0x96 (150 of 255), so the atom is partly see-through.
    int alpha = 0x96;
    int pixelValue = 0x00000000;
    int size = radius * 2 + 1;
    // The index starts at -1 and is incremented before use, so the first pixel lands at 0. Rows of
    // y in the outer loop fill the array in row-major order, which matches the scan size given to
    // MemoryImageSource.
    int i = -1;
    int[] pixels = new int[size * size];
    lightDirection = normalize(lightDirection);
    for (int y = -radius; y <= radius; y++)
      for (int x = -radius; x <= radius; x++)
      {
        i++;
        vector[0] = x;
        vector[1] = y;
        float squareDistance = x * x + y * y;
        float distance = MakeAtomImage.squareRoot(squareDistance);
        // Distances just past the rim are snapped onto it so the edge is shaded as sphere and not
        // as fade; with radius 80, pixel (80,1) lies at about 80.006 and is treated as 80.
        if ( (distance > radius) && (distance <=
                              (radius + .4f)))
          distance = radius;
        if (distance <= radius)
        {
          // cos(asin(d/r)) times r equals sqrt(r*r-d*d), the height of the sphere above this
          // pixel; with r=80 and d=48, z=64, so the normal is (x, y, 64) before normalizing.
          vector[2] = radius *
              MakeAtomImage.cosine(MakeAtomImage.arcSine(distance / radius));
          vector = normalize(vector);
          // The absolute value lights faces turned away from the light as if they faced it, and
          // the cap keeps the cosine at most 1.
          double cosine = Math.min(1,
                                   Math.abs(vector[0] * lightDirection[0] +
                        vector[1] * lightDirection[1] +
                        vector[2] * lightDirection[2]));
          cosine *= brightness;
          double value = intensity * Math.pow(cosine, exponent);
          pixelValue = alpha << 24;
          // Example with red 200 and intensity 0.3: at cosine 0.5 the highlight is 0.3*0.5^10,
          // about 0.0003, giving a channel of 100. At cosine 1 it gives 200+76.5, which is capped
          // at 255.
          int channel = (int) Math.min(255, red * cosine + 255 * value);
          pixelValue = pixelValue | (channel << 16);
          channel = (int) Math.min(255, green * cosine + 255 * value);
          pixelValue = pixelValue | (channel << 8);
          channel = (int) Math.min(255, blue * cosine + 255 * value);
          pixelValue = pixelValue | channel;
          pixels[i] = pixelValue;
        }
        else if (distance <= (radius + .5f))
          pixels[i] = 0x64000000;
        else if (distance <= (radius + 1))
          pixels[i] = 0x32000000;
        else
          pixels[i] = 0x00000000;
      }
    image = this.createImage(new MemoryImageSource(size, size, pixels, 0, size));
  }

  public void paint(Graphics g)
  {}
  /**
   * Returns a new array and leaves the input untouched; a zero-length vector gives zeros and
   * avoids a division by zero.
   */
  float[] normalize(float[] vec)
  {
    float square = (vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2]);
    float len = MakeAtomImage.squareRoot(square);
    float[] tVec = new float[3];
    if (len == 0)
    {
      tVec[0] = 0f;
      tVec[1] = 0f;
      tVec[2] = 0f;
    }
    else
    {
      tVec[0] = vec[0] / len;
      tVec[1] = vec[1] / len;
      tVec[2] = vec[2] / len;
    }
    return tVec;
  }
  static float square(float x)
  {
    return x * x;
  }
  static float squareRoot(float x)
  {
    return (float) Math.sqrt(x);
  }
  static float cosine(double x)
  {
    return (float) Math.cos(x);
  }
  static float sine(double x)
  {
    return (float) Math.sin(x);
  }
  static float absolute(double x)
  {
    return ( (float) Math.abs(x));
  }
  static float arcSine(double x)
  {
    return (float) Math.asin(x);
  }
}
