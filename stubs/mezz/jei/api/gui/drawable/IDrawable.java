// Stand-in for JEI's IDrawable: something JEI draws, such as a category icon; the stand-in draws nothing.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
