/*
 * A mutable pair of ints m and n that start at zero, with static factory shortcuts and clear to
 * reset both to zero.
 */
package view;

class Twin {
	int m;
	int n;
	
	Twin() {
		m = 0;
		n = 0;
	}
	
	Twin(int m, int n) {
		this.m = m;
		this.n = n;
	}
	
	static Twin twin() {
		return new Twin();
	}
	
	static Twin twin(int m, int n) {
		return new Twin(m, n);
	}

	void clear() {
		m = 0;
		n = 0;
	}
}
