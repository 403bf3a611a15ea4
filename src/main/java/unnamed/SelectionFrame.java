package unnamed;

import javax.microedition.lcdui.Graphics;

// A visual item highlighting the current selection.
public final class SelectionFrame extends WidgetGroup
{
	private final FillWidget leftCell, rightCell; // horizontal parts
	private final FillWidget topCell, bottomCell; // vertical parts
	private final int margin;
	
	public SelectionFrame()
	{
		super(4);
		
		// load the selection frame image
		ImageSprite arm = new ImageSprite("/h.png");
		
		ImageSprite button = new ImageSprite(arm);
		button.setAnchor(4);
		button.setOffset(0, 0);
		// The margin equals the width of the anchored copy of the frame image.
		margin = button.getWidth2();

		// load the frame fill parts
		leftCell = new FillWidget(arm);
		rightCell = new FillWidget(arm);
		topCell = new FillWidget(button);
		bottomCell = new FillWidget(button);
		
		add(leftCell);
		add(rightCell);
		add(topCell);
		add(bottomCell);
	}
	
	public final void layoutChildren(Widget selection)
	{
		// Grows the frame by one margin on every side of the selection; the offset keeps its
		// origin on the selection corner.
		int margins = margin << 1;
		setSize(selection.getWidth2() + margins, selection.getHeight2() + margins);
		setOffset(margin, margin);
		setPosition(selection.getX() - margin, selection.getY() - margin);
		
		leftCell.setSize(size.x, margin);
		rightCell.setSize(size.x, margin);
		rightCell.setPosition(0, size.y - margin);
		
		topCell.setSize(margin, size.y);
		bottomCell.setSize(margin, size.y);
		bottomCell.setPosition(size.x - margin, 0);
	}
	
	protected void paintContent(Graphics g)
	{
		super.paintContent(g);
	}
}
