-- Data of the servers' stand-in (see StubServer) for its entry actions: the dealers' buy-in and
-- customer-sales entries. An entry (its process reference) is a draft until saved; saving turns each
-- of its lines into a sales row (SELL_THRU for a buy-in, SELL_OUT for a customer sale) with
-- sales.entry_id pointing back at it. Each seeded sale is shown as a saved entry of one line.

CREATE TABLE entries (id INT AUTO_INCREMENT PRIMARY KEY, process_reference VARCHAR(20), dealer_id INT,
  principal_id INT, associate_id INT, user_id INT, kind VARCHAR(10), created_at TIMESTAMP, saved BOOLEAN);
-- buy-in lines name the selling distributor; customer-sales lines the outlet and the customer
CREATE TABLE entry_lines (id INT AUTO_INCREMENT PRIMARY KEY, entry_id INT, kind VARCHAR(10), distributor_id INT,
  outlet_id INT, product_id INT, campaign_id INT, order_date DATE, serial_number VARCHAR(40), quantity INT,
  amount DECIMAL(14,2), customer_name VARCHAR(80), customer_address VARCHAR(200), customer_address_line2 VARCHAR(200),
  customer_address_line3 VARCHAR(200), customer_city VARCHAR(80), customer_postal_code VARCHAR(20),
  customer_state VARCHAR(40), customer_mobile_telephone VARCHAR(30), customer_email VARCHAR(80), sale_id INT);

INSERT INTO entries (id, process_reference, dealer_id, principal_id, associate_id, user_id, kind, created_at, saved)
SELECT s.id, 'PR' || LPAD(s.id, 6, '0'), s.dealer_id, s.principal_id, s.associate_id,
  (SELECT MIN(u.id) FROM users u WHERE u.account_type = 'DEALER' AND u.ref_id = s.dealer_id
    AND COALESCE(u.associate_id, 0) = COALESCE(s.associate_id, 0)),
  s.kind, DATEADD('HOUR', 10, CAST(s.sale_date AS TIMESTAMP)), TRUE
FROM sales s;
ALTER TABLE entries ALTER COLUMN id RESTART WITH 1001;
UPDATE sales SET entry_id = id;
INSERT INTO entry_lines (entry_id, kind, distributor_id, outlet_id, product_id, order_date, serial_number, quantity,
  amount, customer_name, sale_id)
SELECT id, kind, distributor_id, outlet_id, product_id, sale_date, 'SN' || LPAD(id, 8, '0'), quantity, sales_amount,
  CASE WHEN kind = 'SELL_OUT' THEN 'Customer ' || id END, id
FROM sales ORDER BY id;
