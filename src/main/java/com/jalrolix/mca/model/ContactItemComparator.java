/*
 * Orders contacts for an alphabetical list. Entries with a null name come first, then the rest
 * sort by the section ContactsSectionIndexer assigns, then by the upper-cased name in the default
 * locale.
 */
package com.jalrolix.mca.model;

import java.util.Comparator;
import java.util.Locale;

public class ContactItemComparator implements Comparator<ContactObject> {
	public int compare(ContactObject c1, ContactObject c2) {
		if (c1.getItemForIndex() == null || c2.getItemForIndex() == null) {
			// Null sorts before non-null: a null c1 against a named c2 gives 0 - 1 = -1, and two
			// nulls tie.
			return (c1.getItemForIndex() == null ? 0 : 1) - (c2.getItemForIndex() == null ? 0 : 1);
		}
		// Section first, as ContactsSectionIndexer gives it, so that each section's rows stay together.
		int bySection = ContactsSectionIndexer.getSectionIndex(c1.getItemForIndex())
				- ContactsSectionIndexer.getSectionIndex(c2.getItemForIndex());
		if (bySection != 0) {
			return bySection;
		}
		return c1.getItemForIndex().toUpperCase(Locale.getDefault())
				.compareTo(c2.getItemForIndex().toUpperCase(Locale.getDefault()));
	}
}
