package unnamed;

/**
 * Simple utility class for counting generic events in environment with
 * varying amounts of elapsed time, e.g. games.
 */
public final class RateCounter
{
	private int rate;
	private int remainder;
	
	public RateCounter()
	{
	}
	
	public RateCounter(int rate)
	{
		setRate(rate);
	}
	
	public final void setRate(int rate)
	{
		setRateAndReset(rate, true); // reset counter
	}
	
	public final void setRateAndReset(int rate, boolean reset)
	{
		this.rate = rate;
		
		if(reset)
		{
			remainder = 0;
		}
	}
	
	public final int consume(int delta)
	{
		// Example: rate 3 and delta 500 give 1500, which yields 1 event and keeps 500 for the next
		// call.
		int min = remainder + rate * delta;
		int events = min / 1000;
		remainder = min % 1000;
		
		return events;
	}
	
	public final int getRate()
	{
		return rate;
	}
}
