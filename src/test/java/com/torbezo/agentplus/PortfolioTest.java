package com.torbezo.agentplus;

import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PortfolioTest extends AppTest {

    @Test
    public void portfolioIsFetchedWhenTheStoreIsEmpty() {
        PortfolioActivity portfolio = signIn();
        ListView list = (ListView) portfolio.findViewById(R.id.listViewPortfolio);
        assertEquals(2, list.getAdapter().getCount());
        AppStart.printTexts(portfolio.getWindow().getDecorView());
    }
}
