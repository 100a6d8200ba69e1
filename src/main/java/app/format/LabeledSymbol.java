package app.format;

/** A simple class pairing a label with a symbol character. */
class LabeledSymbol {
	public String label;
	public char symbol;

	/**
	 * Both values are stored as given, without any checks.
	 */
	public LabeledSymbol(String label, char symbol) {
		this.label = label;
		this.symbol = symbol;
	}
}
