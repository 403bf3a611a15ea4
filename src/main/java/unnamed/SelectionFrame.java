/*
 * Draws a rectangular frame around a selected widget from four FillWidget edges cut from one
 * image. layoutChildren must get the selection before painting, because it sets the frame's size
 * and position and places the edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// A visual item highlighting the current selection.
public final class SelectionFrame extends WidgetGroup
{
	private final FillWidget topEdge, bottomEdge; // horizontal parts
	private final FillWidget leftEdge, rightEdge; // vertical parts
	private final int margin;
	
	public SelectionFrame()
	{
		super(4);
		
		// load the selection frame image
		ImageSprite arm = new ImageSprite("/h.png");
		
		ImageSprite button = new ImageSprite(arm);
		button.setAnchor(4);
		button.setOffset(0, 0);
		// margin is the thickness of each edge and the gap added on every side of the selection.
		margin = button.getWidth2();

		// load the frame fill parts
		topEdge = new FillWidget(arm);
		bottomEdge = new FillWidget(arm);
		leftEdge = new FillWidget(button);
		rightEdge = new FillWidget(button);
		
		add(topEdge);
		add(bottomEdge);
		add(leftEdge);
		add(rightEdge);
	}
	
	public final void layoutChildren(Widget selection)
	{
		// With margin 3 and a selection whose getWidth2 and getHeight2 are 20 and 10, the frame is
		// 26 by 16 and sits 3 left of and above the selection; the bottom edge starts at y 13.
		int margins = margin << 1;
		setSize(selection.getWidth2() + margins, selection.getHeight2() + margins);
		setOffset(margin, margin);
		setPosition(selection.getX() - margin, selection.getY() - margin);
		
		topEdge.setSize(size.x, margin);
		bottomEdge.setSize(size.x, margin);
		bottomEdge.setPosition(0, size.y - margin);
		
		leftEdge.setSize(margin, size.y);
		rightEdge.setSize(margin, size.y);
		rightEdge.setPosition(size.x - margin, 0);
	}
	
	protected void paintContent(Graphics g)
	{
		super.paintContent(g);
	}
}
