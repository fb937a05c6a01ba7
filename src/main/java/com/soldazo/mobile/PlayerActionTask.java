/*
 * Timer task that lowers the owning table's turn time by one per run, cancels the turn timer at
 * zero or below, and otherwise repaints the game canvas only when it is the displayable on screen.
 */
package com.soldazo.mobile;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

final class PlayerActionTask extends TimerTask 
{
	private TableSession owner;
	
	PlayerActionTask(TableSession owner)
	{
		super();
		this.owner = owner;
	}

	public final void run()
	{
		try
		{
		  owner.turnTime--;	  
		  if (owner.turnTime <= 0)
		  {
			  owner.turnTimer.cancel();
		  }
		  else
		  {
			  PokerMIDLet midlet = owner.midlet;			  
			  Canvas pokerCanvas = midlet.getCanvas();
			  if (Display.getDisplay(midlet).getCurrent() == pokerCanvas)
			  {
				  pokerCanvas.repaint();
			  }
		  }
		}
		catch (Exception ex)
		{
			TableSession.getLogger().error("Exception in PlayerActionTask::run", ex);
		}
	}
}
