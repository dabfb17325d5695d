import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// one figure of the title stage: action 42 stands, 41 walks off to the right, 0 has gone
public class Actor
{
	public int action;
	private Image image;
	// the middle of the figure's feet
	private int x, y;

	public Actor(Image image, int x, int y)
	{
		this.image = image;
		this.x = x;
		this.y = y;
		action = 42;
	}

	public void setAction(int action)
	{
		this.action = action;
	}

	public void update()
	{
		// walking off: 20 px a frame until the figure is past the right edge
		if(action == 41)
		{
			x += 20;
			if(x - (image.getWidth() >> 1) >= 240)
			{
				action = 0;
			}
		}
	}

	public void paint(Graphics graphics, int offsetX, int offsetY)
	{
		graphics.drawImage(image, x + offsetX, y + offsetY, Graphics.BOTTOM | Graphics.HCENTER);
	}
}
