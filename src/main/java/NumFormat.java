import java.text.NumberFormat;

//
// Formats numbers with a settable maximum number of fraction digits.
//
public class NumFormat
{
  NumberFormat formatter = NumberFormat.getInstance();
  int fractionDigits = 1;

  public NumFormat()
  {
    formatter.setMaximumFractionDigits(fractionDigits);
  }

  /**
   * The formatter is reconfigured only when the digit count changes; it is shared state and not
   * thread-safe.
   */
  String format(double number, int digits)
  {
    if (fractionDigits != digits)
    {
      formatter.setMaximumFractionDigits(digits);
      fractionDigits = digits;
    }
    return formatter.format(number);
  }
}
