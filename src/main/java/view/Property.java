package view;

/**
 * One property of the property file: its type, name, value and comment.
 * Each subclass sets type in its constructor.
 */
class Property<T> {
	/**
	 * Set by each subclass constructor.
	 */
	String type;
	String name;
	/**
	 * Stays null until setValue is called.
	 */
	T value;
	String comment;

	String getType() {
		return type;
	}

	void setType(String type) {
		this.type = type;
	}

	String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	T getValue() {
		return value;
	}

	void setValue(T value) {
		this.value = value;
	}

	String getComment() {
		return comment;
	}

	void setComment(String comment) {
		this.comment = comment;
	}
}
