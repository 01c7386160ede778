-- Data of the servers' stand-in (see StubServer) for its pcp_sales actions.

-- sell-in: the principal ships to a distributor; each period a little more than the distributor sells on
CREATE TABLE sell_ins (id INT AUTO_INCREMENT PRIMARY KEY, principal_id INT, distributor_id INT, product_id INT,
  period_code VARCHAR(10), quantity INT, unit_price DECIMAL(12,2), sales_amount DECIMAL(14,2));
INSERT INTO sell_ins (principal_id, distributor_id, product_id, period_code, quantity, unit_price, sales_amount)
SELECT s.principal_id, s.distributor_id, s.product_id, s.period_code, SUM(s.quantity) + 2, p.unit_price,
  (SUM(s.quantity) + 2) * p.unit_price
FROM sales s JOIN products p ON p.id = s.product_id WHERE s.kind = 'SELL_THRU'
GROUP BY s.principal_id, s.distributor_id, s.product_id, s.period_code, p.unit_price;

-- units left with a dealer (bought through the distributor) at the end of a period, as counted
CREATE TABLE dealer_stock_counts (distributor_id INT, dealer_id INT, product_id INT, period_code VARCHAR(10),
  quantity INT);
INSERT INTO dealer_stock_counts
SELECT distributor_id, dealer_id, product_id, period_code, MOD(SUM(quantity) * 3, 5) + 1
FROM sales WHERE kind = 'SELL_OUT' GROUP BY distributor_id, dealer_id, product_id, period_code;
