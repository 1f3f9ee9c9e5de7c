/*
 * Holds one labelled amount from a calculation; sum adds the amounts of a list, giving 0 for an
 * empty list, and toString shows the label followed by the signed amount.
 */
package com.fendatia.tax.calculations;

import java.util.List;

final class ResultItem {
    private final double amount;
    private final String label;

    ResultItem(double amount, String label) {
        this.amount = amount;
        this.label = label;
    }

    private double getAmount() {
        return amount;
    }

    static double sum(List<ResultItem> results) {
        double total = 0;
        for (int i = 0; i < results.size(); i++) {
            ResultItem value = results.get(i);
            total += value.getAmount();
        }
        return total;
    }


    @Override
    public String toString() {
        return String.format(
                "%s %s",
                label,
                CurrencyFormat.formatSigned(amount));
    }
}
