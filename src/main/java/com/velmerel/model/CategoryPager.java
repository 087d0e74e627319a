package com.velmerel.model;

/**
 * One page of a section's category pager: up to two categories side by side. A page may hold a
 * first category alone when the section's count is odd.
 */
public class CategoryPager {

    private Category categoryFirst;
    private Category categoryThird;

    /**
     * Getters & Setters
     */

    public Category getCategoryFirst() {
        return categoryFirst;
    }

    public Category getCategoryThird() {
        return categoryThird;
    }

    public void setCategoryFirst(Category categoryFirst) {
        this.categoryFirst = categoryFirst;
    }

    public void setCategoryThird(Category categoryThird) {
        this.categoryThird = categoryThird;
    }
}
