package app.core;

public final class UnitValue
{
	// singleton
	public static final UnitValue instance = new UnitValue();
	/**
	 * The private constructor keeps instance the only object of this class.
	 */
	private UnitValue() { }
	
	@Override 
	public String toString() { 
		return "kotlin.Unit";
	}

}
