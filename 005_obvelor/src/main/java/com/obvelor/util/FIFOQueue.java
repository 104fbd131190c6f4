/*
 * Queue of objects backed by a LinkedList: items go in at the tail and come out at the head, so
 * they leave in the order they arrived. EventThread keeps one as its private stack, and the two
 * main methods are console exercises.
 */
package com.obvelor.util;

import java.io.PrintStream;
import java.util.EmptyStackException;
import java.util.LinkedList;

/**
 A FIFO implementation
 
 */
public class FIFOQueue extends LinkedList {
	/**
	 * Empty ctor
	 */
	public FIFOQueue() {
	}

	/**
	 * int dsize is ignored
	 */
	public FIFOQueue(int dsize) {
	}

	public void push(Object o) {
		addLast(o);
	}

	/**
	 * Adds only if no equal element is already queued; contains walks the whole list, so this
	 * takes time linear in the size.
	 */
	public synchronized void pushX(Object o) {
		boolean cont = contains(o);
		if (cont)
			return;
		addLast(o);
	}

	/**
	 * Takes the oldest item; on an empty queue LinkedList.removeFirst throws
	 * NoSuchElementException.
	 */
	public synchronized Object pop() {
		return removeFirst();
	}

	public synchronized Object peek() throws EmptyStackException {
		return getFirst();
	}

	public boolean empty() {
		return size() == 0;
	}

	// test
	public static void main(String[] args) {
		PrintStream out = System.out;
		// Pushes the strings 0 to 99, then pops until empty, printing them back in the same order,
		// 0 first.
		int magicNumber = 100;
		try {
			FIFOQueue f = new FIFOQueue();
			System.out.println("Putting " + String.valueOf(magicNumber) + " items in FIFO");
			for (int i = 0; i < magicNumber; i++) {
				String s = String.valueOf(i);
				f.push(s);
			}
			System.out.println("Getting them out (says size is " + f.size() + ")");
			while (!f.empty()) {
				String s = (String) f.pop();
				System.out.print(s);
				System.out.print(" ");
			}
			System.out.println();
			System.out.println("All out");
		} catch (Exception e) {
			out.println(e.getMessage());
			e.printStackTrace(out);
		}

		// Waits for a key press before exiting; if reading fails it sleeps ten seconds instead.
		try {
			System.in.read();
		} catch (Exception e) {
			try {
				Thread.sleep(10000);
			} catch (Exception e2) {}
		}
	}

	public static void main1(String[] args) {
		PrintStream out = System.out;
		try {
			FIFOQueue f = new FIFOQueue();
			out.print(f.toString());

			f.push("one");
			out.print(f.toString());

			f.push("two");
			f.push("three");
			// The three pops return one, two and three, leaving sizes 2, 1 and 0.
			String s = (String) f.pop();
			out.print("Got " + s + " and size " + f.size());
			s = (String) f.pop();
			out.print(" then " + s + " and size " + f.size());
			s = (String) f.pop();
			out.print(" then " + s + " and size " + f.size());
			out.print(f.toString());

			f.push("xone");
			f.push("xtwo");
			f.push("xthree");
			f.push("xfour");
			out.print(f.toString());
			s = (String) f.pop();
			out.print(" then " + s + " and size " + f.size());
			s = (String) f.pop();
			out.print(" then " + s + " and size " + f.size());

			out.println("");
		} catch (Exception e) {
			out.println(e.getMessage());
			e.printStackTrace(out);
		}
	}

}
