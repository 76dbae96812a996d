/*
 * Converts a double to the exact Rational it holds by decoding its IEEE 754 bits. The 52 fraction
 * bits become an integer over 2^52, with the implicit leading one added for normal numbers, and
 * the result is scaled by two to the unbiased exponent. printExamples prints a few sample
 * conversions.
 */
package diff.moveset;

import org.jscience.mathematics.number.LargeInteger;
import org.jscience.mathematics.number.Rational;

public class RationalConverter {

    public static void printExamples(String[] args) {
        System.out.println(toRational(-0.15625));
        System.out.println(toRational(564.87777));
        System.out.println(toRational(999.9999999999));
        System.out.println(toRational(9999.9999999999));
        System.out.println(toRational(99999.9999999999));
        System.out.println(toRational(999999.9999999999));
        System.out.println(toRational(1e7));
        System.out.println(toRational(1e8));
    }

    public static Rational toRational(double number) {
        long bits = Double.doubleToLongBits(number);
        long sign = bits >>> 63;
        // After the shift the sign sits at bit 11; the XOR clears it, leaving the 11-bit biased
        // exponent before the bias is removed.
        long exponent = ((bits >>> 52) ^ (sign << 11)) - 1023;
        long fraction = bits << 12;
        // Zero and subnormals (biased exponent 0) have no implicit leading one and scale by 2^-1022.
        boolean subnormal = exponent == -1023;
        if (subnormal) {
            exponent = -1022;
        }

        LargeInteger numerator = LargeInteger.valueOf(subnormal ? 0 : 1);
        LargeInteger denominator = LargeInteger.valueOf(1);

        // Build the mantissa one bit at a time.
        for (int i = 63; i >= 12; i--) {
            // Example: 0.5 has exponent -1 and no fraction bits, so this builds 2^52 over 2^52,
            // and the shift below turns it into 1/2.
            numerator = numerator.times(2).plus((fraction >>> i) & 1L);
            denominator = denominator.times(2);
        }

        // Scale by the power of two given by the exponent.
        if (exponent > 0) {
            numerator = numerator.shiftLeft((int) exponent);
        } else {
            denominator = denominator.shiftLeft((int) -exponent);
        }

        if (sign == 1) {
            numerator = numerator.times(-1);
        }

        return Rational.valueOf(numerator, denominator);
    }

}
