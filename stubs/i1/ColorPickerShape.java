// Stand-in for the unavailable colour-picker library's swatch-shape enum.
package i1;

public enum ColorPickerShape {
    SQAURE
}
