// Stand-in for the unavailable colour-picker library's colour-selected callback.
package h1;

public interface ColorSelectedListener {
    void a(String colorHex, int color);
}
