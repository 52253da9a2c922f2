import javax.vecmath.Matrix4d;

/*
 *
 * Adding this interface will allow a class to receive notification
 * of motion.
 */
public interface MotionNotifierInterface
{
  /*
   * this method receives integer notification
   * of motion
   */
  public void notifyIndex(int index);

  /*
   * this method receives double notification
   * of motion
   */
  public void notifyValue(double val);

  /*
   * this method receives matrix notification
   * of motion.
   */
  public void notifyTransform(Matrix4d tm);
}
