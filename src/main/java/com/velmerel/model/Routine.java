/*
 * Models a serializable schedule made of start and end time strings, a count, a sound, category
 * choices and a list of weekday flags, identified by a random UUID created at construction. The
 * day flags are indexed with Sunday as 0 through Saturday as 6, an order shared by the per-day
 * checks and getDaysString. isActive combines the stored flag with someDaySelected.
 * getCategoriesRoutine supplies a single General category when none are stored.
 */
package com.velmerel.model;

import android.content.Context;

import com.velmerel.jokes.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

public class Routine implements Serializable {

	private boolean defaultRoutine;
	private boolean premium = false;
	private boolean canDelete = true;
	private String routineId;
	private int number;
	private String startDate;
	private String endDate;
	private ArrayList<Boolean> days;
	private String sound;
	private ArrayList<Category> categoriesRoutine;
	private boolean active;

	public Routine(int number, String startTime, String endTime, ArrayList<Boolean> days,
	               String sound, boolean defaultRoutine, ArrayList<Category> categoriesRoutine, boolean active, boolean premium, boolean canDelete) {
		this.defaultRoutine = true;
		this.premium = false;
		this.canDelete = true;
		// Each construction creates a new id, so two routines built from the same arguments still
		// have different ids.
		this.routineId = UUID.randomUUID().toString();
		this.number = number;
		this.startDate = startTime;
		this.endDate = endTime;
		this.days = days;
		this.sound = sound;
		this.defaultRoutine = defaultRoutine;
		this.categoriesRoutine = categoriesRoutine;
		this.active = active;
		this.premium = premium;
		this.canDelete = canDelete;
	}

	public void addCategoriesRoutine(Category category) {
		// Appends to the stored list directly; the list must be non-null, for example after
		// clearCategoriesRoutine or setCategoriesRoutine.
		categoriesRoutine.add(category);
	}

	public void clearCategoriesRoutine() {
		// Replaces the list instead of emptying it, so a list returned earlier by
		// getCategoriesRoutine keeps its old contents.
		categoriesRoutine = new ArrayList<>();
	}

	public ArrayList<Category> getCategoriesRoutine() {
		// The fallback list is built on each call and not stored, so adding to it leaves the
		// routine without categories.
		if (categoriesRoutine == null || categoriesRoutine.isEmpty()) {
			ArrayList<Category> mCatRoutine = new ArrayList<>();
			Category cat = new Category("quotes", "General");
			mCatRoutine.add(cat);
			return mCatRoutine;
		} else {
			return categoriesRoutine;
		}
	}

	public ArrayList<Boolean> getDays() {
		return days;
	}

	/**
	 * Builds the localized names of the selected days in Sunday-first order, each followed by a
	 * space. Example: flags [false,true,false,true,false,false,false] give the Monday name and
	 * then the Wednesday name.
	 */
	public String getDaysString(Context context) {
		String resultado = "";
		boolean todos = true;
		for (int d = 0; d < days.size(); d++) {
			if (days.get(d)) {
				switch (d) {
					case 0:
						// Sunday is index 0, so it is always the first name added and plain
						// assignment starts the string.
						resultado = context.getString(R.string.day_domingo) + " ";
						break;
					case 1:
						resultado += context.getString(R.string.day_lunes) + " ";
						break;
					case 2:
						resultado += context.getString(R.string.day_martes) + " ";
						break;
					case 3:
						resultado += context.getString(R.string.day_miercoles) + " ";
						break;
					case 4:
						resultado += context.getString(R.string.day_jueves) + " ";
						break;
					case 5:
						resultado += context.getString(R.string.day_viernes) + " ";
						break;
					case 6:
						resultado += context.getString(R.string.day_sabado) + " ";
						break;
				}
			} else {
				todos = false;
			}
		}
		if (todos) {
			resultado = context.getString(R.string.all_days);
		}
		return resultado;
	}

	public String getEndDate() {
		return endDate;
	}

	public int getNumber() {
		return number;
	}

	public String getRoutineId() {
		return routineId;
	}

	public String getSound() {
		return sound;
	}

	public String getStartDate() {
		return startDate;
	}

	public boolean isActive() {
		// The routine counts as active only when its flag is set and at least one day is selected;
		// with no day selected it reports false even after setActive(true).
		if (!this.active || !someDaySelected()) {
			return false;
		} else {
			return this.active;
		}
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public boolean isDefaultRoutine() {
		return defaultRoutine;
	}

	public boolean isFridaySelected() {
		// Indices follow the Sunday-first order; with fewer than seven flags these getters throw
		// IndexOutOfBoundsException.
		return days.get(5);
	}

	public boolean isMondaySelected() {
		return days.get(1);
	}

	public boolean isPremium() {
		return premium;
	}

	public boolean isSaturdaySelected() {
		return days.get(6);
	}

	public boolean isSundaySelected() {
		return days.get(0);
	}

	public boolean isThursdaySelected() {
		return days.get(4);
	}

	public boolean isTuesdaySelected() {
		return days.get(2);
	}

	public boolean isWednesdaySelected() {
		return days.get(3);
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setCategoriesRoutine(ArrayList<Category> categoriesRoutine) {
		this.categoriesRoutine = categoriesRoutine;
	}

	public void setDays(ArrayList<Boolean> days) {
		this.days = days;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public boolean someDaySelected() {
		// An empty list returns false; the list itself must be non-null to be iterated.
		for (boolean day : days) {
			if (day) {
				return true;
			}
		}

		return false;
	}
}
